/*
 * Reports every register success notification to the shared success handler with the listener and
 * start time; the payload is ignored.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

final class RegisterSuccessObserver implements Observer {

	private final IMMyself.OnActionListener listener;
	private final long startTime;

	RegisterSuccessObserver(IMMyself.OnActionListener listener, long startTime) {
		this.listener = listener;
		this.startTime = startTime;
	}

	@Override
	public final void update(Observable observable, Object data) {
		IMMyselfFacade.commonActionSuccess(listener, "register", startTime);
	}
}
