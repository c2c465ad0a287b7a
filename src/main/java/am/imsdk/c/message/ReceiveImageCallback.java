/*
 * Finishes receiving an image once a download action ends. It copies the downloaded buffer into
 * the photo and saves it. It then posts "IMReceiveBitmap" with the user message, but only if the
 * photo's file ID matches the message's and the buffer yields a bitmap.
 */
package am.imsdk.c.message;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.FileDownloader;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

final class ReceiveImageCallback implements BaseAction.ActionDoneEndListener {
	
	private final IMImagePhoto photo;
	private final IMUserMsg userMsg;
	private final FileDownloader fileInfo;
	private UserMsgReceiver owner;
		
	ReceiveImageCallback(UserMsgReceiver owner,IMImagePhoto photo, IMUserMsg msg, FileDownloader fileInfo) {
		this.photo = photo;
		this.userMsg = msg;
		this.fileInfo = fileInfo;
	}
	
	@Override
	public final void onActionDoneEnd() {
		// A photo and message that refer to different files are only logged, with nothing stored
		// and no notification.
		if (!this.photo.mFileID.equals(this.userMsg.getFileID())) {
			DTLog.e("!photo.mFileID.equals(userMsg.getFileID()),userMsg.getFileID()="
					+ this.userMsg.getFileID());
		} else {
			this.photo.setBuffer(this.fileInfo.buffer);
			this.photo.saveFile();
			// The file is already saved here, so a buffer that does not decode stays on disk but
			// listeners are not told.
			if (this.photo.getBitmap() == null) {
				DTLog.e("photo.getBitmap() == null");
			} else {
				DTNotificationCenter.getInstance().postNotification(
						"IMReceiveBitmap", this.userMsg);
			}
		}
	}
}
