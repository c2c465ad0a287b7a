/*
 * Turns a register failure notification into the shared failure report under the name register,
 * using the payload as the message.
 */
package am.imsdk.callback;

import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

final class RegisterFailureObserver implements Observer {

	private final IMMyself.OnActionListener listener;
	private final long startTime;

	RegisterFailureObserver(IMMyself.OnActionListener listener, long startTime) {
		this.listener = listener;
		this.startTime = startTime;
	}

	@Override
	public final void update(Observable observable, Object data) {
		// Null becomes the empty message; any other non-String payload is logged and dropped.
		data = data == null ? "" : data;
		if (!(data instanceof String)) {
			DTLog.e("!(data instanceof String)");
			return;
		}
		final String message = (String) data;
		IMMyselfFacade.commonActionFailure(listener, "register", startTime,
				message);
	}
}
