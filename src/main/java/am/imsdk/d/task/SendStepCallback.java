/*
 * Resumes a UserMsgSender after its upload succeeds. It moves the local audio, photo or text file
 * from its old ID to the ID the FileUploader assigned, stamps that ID on the message to send, and
 * advances to the send step. Any other message type, or missing state, ends the sender with an SDK
 * error.
 */
package am.imsdk.d.task;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.FileUploader;
import am.imsdk.model.serverfile.audio.IMAudio;
import am.imsdk.model.serverfile.audio.IMAudiosMgr;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;

final class SendStepCallback implements BaseAction.ActionDoneListener {

	/**
	 * The finished uploader; its fileId is the new ID applied below.
	 */
	private final FileUploader task;

	private UserMsgSender owner;

	SendStepCallback(UserMsgSender owner, FileUploader task) {
		super();
		this.owner = owner;
		this.task = task;
	}

	@Override
	public final void onActionDone() {
		switch (this.owner.userMsg.mUserMsgType) {
		case Audio:
			// Audio and photo messages are sent as themselves, so fileTextMsg points at the
			// original message.
			this.owner.fileTextMsg = this.owner.userMsg;
			IMAudio audio = IMAudiosMgr.getInstance().getAudio(
					this.owner.userMsg.getFileID());
			// The local copy is removed before its ID changes and saved after it, with the
			// manager's key swapped in between.
			audio.removeFile();
			IMAudiosMgr.getInstance().replaceClientFileID(
					audio.mFileID,
					this.task.fileId);
			audio.mFileID = this.task.fileId;
			audio.saveFile();
			break;
		case Custom:
		case Normal:
			// Text only gets here after step 1 built a file-text message, and the local text file
			// must exist before it is re-keyed.
			if (this.owner.fileTextMsg == null) {
				this.owner.failWithSdkError();
				return;
			}
			UserMsgSender.TextFile fileText = UserMsgSender.TextFileManager.getInstance()
					.getTextFile(this.owner.userMsg.getFileID());
			if (fileText == null) {
				this.owner.failWithSdkError();
				return;
			}
			if (!fileText.isLocalFileExist()) {
				this.owner.failWithSdkError();
				return;
			}
			fileText.removeFile();
			UserMsgSender.TextFileManager.getInstance().renameTextFile(
					fileText.content,
					this.task.fileId);
			fileText.content = this.task.fileId;
			fileText.saveFile();
			break;
		case Photo:
			this.owner.fileTextMsg = this.owner.userMsg;
			IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(
					this.owner.userMsg.getFileID());
			photo.removeFile();
			IMImagesMgr.getInstance().replacePhotoFileID(
					photo.mFileID,
					this.task.fileId);
			photo.mFileID = this.task.fileId;
			photo.saveFile();
			break;
		case CustomFileText:
		case NormalFileText:
		case File:
		case IMSDKAgreeToFriendRequest:
		case IMSDKBlacklist:
		case IMSDKFriendRequest:
		case IMSDKGroupNoticeBeAdded:
		case IMSDKGroupNoticeBeRemoved:
		case IMSDKNotice:
		case IMSDKNoticeFileText:
		case IMSDKRejectToFriendRequest:
		case System:
		case Unit:
		case Video:
		default:
			this.owner.failWithSdkError();
			return;
		}

		if (this.owner.fileTextMsg == null) {
			this.owner.failWithSdkError();
			return;
		}
		// The uploaded file's ID goes on the message that step 2 will send.
		this.owner.fileTextMsg.setFileID(this.task.fileId);
		this.owner.nextStep();
	}
}
