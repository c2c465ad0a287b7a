package am.imsdk.c.message;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.FileDownloader;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.serverfile.audio.IMAudio;
import am.imsdk.model.serverfile.audio.IMAudiosMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

final class ReceiveAudioCallback implements BaseAction.ActionDoneEndListener {
	
	private final IMUserMsg userMsg;
	private final IMAudio audio;
	private final FileDownloader fileInfo;
	private UserMsgReceiver owner;
	
	ReceiveAudioCallback(UserMsgReceiver owner, IMUserMsg userMsg, IMAudio audio, FileDownloader fileInfo) {
		this.owner=owner;
		this.userMsg = userMsg;
		this.audio = audio;
		this.fileInfo = fileInfo;
	}
	
	@Override
	public final void onActionDoneEnd() {
		// The received ack is sent once on every path, whether or not the file is already stored
		// locally.
		if (this.userMsg.isLocalFileExist()) {
			this.owner.sendReceipt(this.userMsg);
		} else {
			this.owner.sendReceipt(this.userMsg);
			if (!this.userMsg.saveFile()) {
				DTLog.e("!userMsg.saveFile()");
			} else if (!this.audio.mFileID.equals(this.userMsg.getFileID())) {
				DTLog.e("!audio.mFileID.equals(userMsg.getFileID()),audio.mFileID="
						+ this.audio.mFileID + "userMsg.getFileID()="
						+ this.userMsg.getFileID());
			} else {
				// The manager's key is swapped before the field changes, so the lookup still finds
				// the entry under its old ID.
				IMAudiosMgr.getInstance().replaceClientFileID(
						this.audio.mFileID, this.fileInfo.fileId);
				this.audio.mFileID = this.fileInfo.fileId;
				this.audio.mBuffer = this.fileInfo.buffer;
				this.audio.saveFile();
				// Like a message whose audio is already stored (UserMsgReceiver), it goes into the
				// sender's chat history and recent contacts before the notification.
				UserMsgReceiver.saveRecvChatMsg(this.userMsg);
				DTNotificationCenter.getInstance().postNotification("IMReceiveAudio",
						this.userMsg);
			}
		}
	}
}
