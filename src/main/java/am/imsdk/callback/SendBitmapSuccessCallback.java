/*
 * Finishes a successful bitmap send. The message's history entry changes from unsent to sent and
 * the history is saved before the progress listener and the global listener, each if set, hear of
 * the SendBitmap success.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.im.IMUserChatMsgHistory;

import imsdk.data.IMMyself;

final class SendBitmapSuccessCallback implements BaseAction.ActionDoneEndListener {

	private final IMUserChatMsgHistory history;
	private final IMUserMsg message;
	private final IMMyself.OnActionProgressListener listener;
	private final long startTime;

	SendBitmapSuccessCallback(IMUserChatMsgHistory history, IMUserMsg message,
			IMMyself.OnActionProgressListener listener, long startTime) {
		this.history = history;
		this.message = message;
		this.listener = listener;
		this.startTime = startTime;
	}

	@Override
	public final void onActionDoneEnd() {
		history.replaceUnsentUserMsgToSent(message);
		history.saveFile();
		if (listener != null) {
			listener.onSuccess();
		}
		if (IMMyselfFacade.sListener != null) {
			IMMyselfFacade.sListener.onActionSuccess("SendBitmap", startTime);
		}
	}
}
