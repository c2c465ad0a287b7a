/*
 * On auto-login success, notifies the auto-login listener if present, then reports an autologin
 * success with its start time to the shared handler, passing null as the action listener.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

final class AutoLoginSuccessObserver implements Observer {

	private final IMMyself.OnAutoLoginListener listener;
	private final long startTime;

	AutoLoginSuccessObserver(IMMyself.OnAutoLoginListener listener, long startTime) {
		this.listener = listener;
		this.startTime = startTime;
	}

	@Override
	public final void update(Observable observable, Object data) {
		if (listener != null) {
			listener.onAutoLoginSuccess();
		}
		IMMyselfFacade.commonActionSuccess(null, "autologin", startTime);
	}
}
