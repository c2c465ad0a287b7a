/*
 * Runs the action's validate on the handler, so bad input can fail the action before step 1
 * executes.
 */
package am.imsdk.action;

final class ExecuteActionRunnable implements Runnable {
    
	private BaseAction action;

	ExecuteActionRunnable(BaseAction action) {
        
		this.action = action;
    }

    @Override
    public final void run() {

		this.action.validate();
    }
}
