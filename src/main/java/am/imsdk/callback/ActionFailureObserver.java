/*
 * Adapts an Observable failure notification to an action listener: the payload is taken as the
 * failure message and is forwarded, with the action name and start time given at construction, to
 * the shared failure handler in IMMyselfFacade.
 */
package am.imsdk.callback;

import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

final class ActionFailureObserver implements Observer {

	private final IMMyself.OnActionListener listener;
	private final String actionName;
	private final long startTime;

	ActionFailureObserver(IMMyself.OnActionListener listener, String actionName,
			long startTime) {
		this.listener = listener;
		this.actionName = actionName;
		this.startTime = startTime;
	}

	@Override
	public final void update(Observable observable, Object data) {
		// A null payload becomes the empty string, so it still passes the String check and is
		// reported; any other non-String payload is logged and ignored.
		data = data == null ? "" : data;
		if (!(data instanceof String)) {
			DTLog.e("!(data instanceof String)");
			return;
		}
		final String message = (String) data;
		IMMyselfFacade.commonActionFailure(listener, actionName, startTime,
				message);
	}
}
