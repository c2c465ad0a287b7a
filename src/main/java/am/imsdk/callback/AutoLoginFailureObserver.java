/*
 * On auto-login failure, passes the Boolean payload, which says whether the password was invalid,
 * to the auto-login listener, then reports an autologin failure to the shared handler with no
 * action listener.
 */
package am.imsdk.callback;

import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

final class AutoLoginFailureObserver implements Observer {

	private final IMMyself.OnAutoLoginListener listener;
	private final long startTime;

	AutoLoginFailureObserver(IMMyself.OnAutoLoginListener listener, long startTime) {
		this.listener = listener;
		this.startTime = startTime;
	}

	@Override
	public final void update(Observable observable, Object data) {
		// A null or non-Boolean payload is logged and ignored, so neither the listener nor the
		// shared handler hears of the failure.
		if (!(data instanceof Boolean)) {
			DTLog.e("!(data instanceof Boolean)");
			return;
		}
		final boolean isInvalidPassword = (Boolean) data;
		if (listener != null) {
			listener.onAutoLoginFailure(isInvalidPassword);
		}
		IMMyselfFacade.commonActionFailure(null, "autologin", startTime);
	}
}
