/*
 * Fails the action with "Timeout" when the timer fires on the UI thread; failWithMessage ignores
 * this if the action already ended.
 */
package am.imsdk.action;

import app.env.AppEnv;
import am.imsdk.t.DTLog;

final class TimeoutRunnable implements Runnable {
    
	private BaseAction action;

	TimeoutRunnable(BaseAction action) {
        
		this.action = action;
    }

    @Override
    public final void run() {
        
		if (!AppEnv.isUIThread()) {

		    DTLog.e("!DTAppEnv.isUIThread()");
		    return;
		}

		this.action.failWithMessage("Timeout");
    }
}
