/*
 * Delivers progress posted from a background thread. The over check runs at delivery time because
 * the action may have ended since the post.
 */
package am.imsdk.action;

final class ProgressRunnable implements Runnable {
    
	private BaseAction action;
    private final double progress;

    ProgressRunnable(BaseAction action, double progress) {
        
		this.action = action;
		this.progress = progress;
    }
    
    @Override
    public final void run() {
        
		if (!this.action.over && this.action.progressListener != null) {

		    this.action.progressListener.onProgress(this.progress);
		}
    }
}
