/*
 * Reports a failed text send to the shared failure handler under the name sendText, with the
 * listener, start time and failure message.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class SendTextFailureCallback implements BaseAction.ActionFailedEndListener {

	private final IMMyself.OnActionListener listener;
	private final long startTime;

	SendTextFailureCallback(IMMyself.OnActionListener listener, long startTime) {
		this.listener = listener;
		this.startTime = startTime;
	}

	@Override
	public final void onActionFailedEnd(String message) {
		IMMyselfFacade.commonActionFailure(listener, "sendText", startTime,
				message);
	}
}
