package am.imsdk.callback;

import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

/**
 * Passes the download progress of a received photo to the listeners. The message keeps it as a
 * fraction, the listeners get a percentage (0.42 becomes 42).
 */
final class BitmapProgressObserver implements Observer {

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

		if (userMsg.mUserMsgType != IMUserMsg.UserMsgType.Photo) {
			DTLog.e("userMsg.mUserMsgType != UserMsgType.Photo");
			return;
		}

		// Events that arrive when not logged in are dropped without a log entry.
		if (IMMyselfFacade.getLoginStatus() != IMMyself.LoginStatus.Logined) {
			return;
		}

		// UID 0 means there is no own user yet, so the message cannot be matched to anyone.
		if (IMPrivateMyself.getInstance().getUID() == 0) {
			DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");
			return;
		}

		// Only photos addressed to the current user are reported.
		if (userMsg.getToUID() != IMPrivateMyself.getInstance().getUID()) {
			DTLog.e("userMsg.getToUID() != IMPrivateMyself.getInstance().getUID() , userMsg.getToUID()="
					+ userMsg.getToUID());
			return;
		}

		// The transfer ID is the message ID in its secret form; the chat view decodes it again.
		final String transID = DTTool.getSecretString(userMsg.mMsgID);

		// A missing "progress" key counts as 0.
		final double progress = userMsg.getExtraData().optDouble("progress", 0) * 100;

		// Both listeners get the same values, the dedicated bitmap listener first, each only when
		// set.
		if (IMMyselfFacade.sOnReceiveBitmapListener != null) {
			IMMyselfFacade.sOnReceiveBitmapListener.onReceiveBitmapProgress(progress, transID,
					userMsg.mFromCustomUserID, userMsg.mServerSendTime);
		}
		if (IMMyselfFacade.sListener != null) {
			IMMyselfFacade.sListener.onReceiveBitmapProgress(progress, transID,
					userMsg.mFromCustomUserID, userMsg.mServerSendTime);
		}
	}
}
