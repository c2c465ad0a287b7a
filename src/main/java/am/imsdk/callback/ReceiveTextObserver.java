/*
 * Filters incoming user messages and passes the text of each one that qualifies, with the sender
 * ID and server send time, to the text listener and to the global listener in IMMyselfFacade. A
 * message qualifies only if it was received and is of the Normal type, the user is logged in with
 * a non-zero UID, and the message's target UID equals that UID.
 */
package am.imsdk.callback;

import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

final class ReceiveTextObserver implements Observer {

	@Override
	public final void update(Observable observable, Object data) {
		if (!(data instanceof IMUserMsg)) {
			DTLog.e("!(data instanceof IMUserMsg)");
			return;
		}

		final IMUserMsg userMsg = (IMUserMsg) data;

		if (!userMsg.mIsRecv) {
			DTLog.e("!userMsg.mIsRecv");
			return;
		}

		if (userMsg.mUserMsgType != IMUserMsg.UserMsgType.Normal) {
			DTLog.e("userMsg.mUserMsgType != UserMsgType.Normal");
			return;
		}

		if (IMMyselfFacade.getLoginStatus() != IMMyself.LoginStatus.Logined) {
			return;
		}

		// A zero UID on either side is rejected first, so two unset IDs cannot compare equal in
		// the target check below.
		if (IMPrivateMyself.getInstance().getUID() == 0) {
			DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");
			return;
		}

		if (userMsg.getToUID() == 0) {
			DTLog.e("userMsg.getToUID() == 0");
			return;
		}

		if (userMsg.getToUID() != IMPrivateMyself.getInstance().getUID()) {
			DTLog.e("userMsg.getToUID() != IMPrivateMyself.getInstance().getUID() , userMsg.getToUID()="
					+ userMsg.getToUID()
					+ "IMPrivateMyself.getInstance().getUID()="
					+ IMPrivateMyself.getInstance().getUID());
			return;
		}

		if (IMMyselfFacade.sOnReceiveTextListener != null) {
			IMMyselfFacade.sOnReceiveTextListener.onReceiveText(
					userMsg.mContent, userMsg.mFromCustomUserID,
					userMsg.mServerSendTime);
		}
		if (IMMyselfFacade.sListener != null) {
			IMMyselfFacade.sListener.onReceiveText(userMsg.mContent,
					userMsg.mFromCustomUserID, userMsg.mServerSendTime);
		}
	}
}
