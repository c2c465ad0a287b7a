/*
 * Turns a received photo message into a bitmap that is handed to the app's listeners. update
 * checks, in order, that the notification carries an IMUserMsg, that the message was received,
 * that it is a Photo, that the user is logged in with a nonzero UID, and that the message is
 * addressed to that UID. Any failed check ends the call, and every check except the login one logs
 * why. The bitmap is looked up in IMImagesMgr by the message's file ID, so the image and its
 * bitmap must already be held there.
 */
package am.imsdk.callback;

import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;

import android.graphics.Bitmap;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

/**
 * Hands a fully downloaded photo to the listeners.
 */
final class ReceivedPhotoObserver implements Observer {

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

		if (IMMyselfFacade.getLoginStatus() != IMMyself.LoginStatus.Logined) {
			return;
		}

		if (IMPrivateMyself.getInstance().getUID() == 0) {
			DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");
			return;
		}

		if (userMsg.getToUID() != IMPrivateMyself.getInstance().getUID()) {
			DTLog.e("userMsg.getToUID() != IMPrivateMyself.getInstance().getUID() , userMsg.getToUID()="
					+ userMsg.getToUID());
			return;
		}

		// The transfer ID is the message ID in its secret form; the chat view decodes it again.
		final String transID = DTTool.getSecretString(userMsg.mMsgID);

		final IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(userMsg.getFileID());
		if (photo == null || photo.getBitmap() == null) {
			DTLog.e("photo == null || photo.getBitmap() == null");
			return;
		}

		final Bitmap bitmap = photo.getBitmap();

		// Both listeners, when set, get the same four arguments; the bitmap-specific listener is
		// called first.
		if (IMMyselfFacade.sOnReceiveBitmapListener != null) {
			IMMyselfFacade.sOnReceiveBitmapListener.onReceiveBitmap(bitmap, transID,
					userMsg.mFromCustomUserID, userMsg.mServerSendTime);
		}
		if (IMMyselfFacade.sListener != null) {
			IMMyselfFacade.sListener.onReceiveBitmap(bitmap, transID,
					userMsg.mFromCustomUserID, userMsg.mServerSendTime);
		}
	}
}
