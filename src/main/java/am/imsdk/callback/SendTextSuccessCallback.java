/*
 * On a successful text send, marks the message as sent in its chat history, saves the history, and
 * only then reports sendText success, so listeners run after the sent state has been written to
 * file.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.im.IMUserChatMsgHistory;

import imsdk.data.IMMyself;

final class SendTextSuccessCallback implements BaseAction.ActionDoneEndListener {

	private final IMUserChatMsgHistory history;
	private final IMUserMsg message;
	private final IMMyself.OnActionListener listener;
	private final long startTime;

	SendTextSuccessCallback(IMUserChatMsgHistory history, IMUserMsg message,
			IMMyself.OnActionListener listener, long startTime) {
		this.history = history;
		this.message = message;
		this.listener = listener;
		this.startTime = startTime;
	}

	@Override
	public final void onActionDoneEnd() {
		history.replaceUnsentUserMsgToSent(message);
		history.saveFile();
		IMMyselfFacade.commonActionSuccess(listener, "sendText", startTime);
	}
}
