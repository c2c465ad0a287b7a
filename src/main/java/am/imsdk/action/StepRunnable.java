/*
 * Runs one step on the handler, skipping it if the action finished or failed after the step was
 * posted.
 */
package am.imsdk.action;

final class StepRunnable implements Runnable {
    
	private BaseAction action;
    private final int step;

    StepRunnable(BaseAction action, int step) {
        
		this.action = action;
		this.step = step;
    }
    
    @Override
    public final void run() {
        
		if (!this.action.isOver()) {

		    this.action.executeStep(this.step);
		}
    }
}
