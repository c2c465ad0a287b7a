/*
 * On a failed bitmap send, gives the message to the progress listener and reports a SendBitmap
 * failure with its start time to the global listener, calling each one only when it is set.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class SendBitmapFailureCallback implements BaseAction.ActionFailedEndListener {

	private final IMMyself.OnActionProgressListener listener;
	private final long startTime;

	SendBitmapFailureCallback(IMMyself.OnActionProgressListener listener, long startTime) {
		this.listener = listener;
		this.startTime = startTime;
	}

	@Override
	public final void onActionFailedEnd(String message) {
		if (listener != null) {
			listener.onFailure(message);
		}
		if (IMMyselfFacade.sListener != null) {
			IMMyselfFacade.sListener
					.onActionFailure("SendBitmap", message, startTime);
		}
	}
}
