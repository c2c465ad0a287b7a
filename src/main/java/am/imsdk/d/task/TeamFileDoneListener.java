/*
 * Runs when the upload in SendTeamFileMsgTask succeeds. It re-keys the local photo, audio or text
 * file from its old id to the server file id the uploader returned, sets that id on the owner's
 * fileTeamMsg and advances the owner to step 2. A missing message, text file or local file fails
 * the owner instead.
 */
package am.imsdk.d.task;

import am.imsdk.action.BaseAction.ActionDoneEndListener;
import am.imsdk.action.download.FileUploader;
import am.imsdk.model.serverfile.audio.IMAudio;
import am.imsdk.model.serverfile.audio.IMAudiosMgr;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;

final class TeamFileDoneListener implements ActionDoneEndListener {
	private SendTeamFileMsgTask owner;
	private final FileUploader sendTask;

	TeamFileDoneListener(SendTeamFileMsgTask owner, FileUploader sendTask) {
		this.owner = owner;
		this.sendTask = sendTask;
	}

	@Override
	public final void onActionDoneEnd() {
		switch (owner.teamMsg.mTeamMsgType) {
		case Photo:
			// For photo and audio, the original message itself becomes the one sent, now carrying
			// the server id.
			owner.fileTeamMsg = owner.teamMsg;
			IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(owner.teamMsg.getFileID());
			// The file is removed under its old id, the manager's mapping is swapped, and the file
			// is saved again under the new id.
			photo.removeFile();
			// The image manager's id is replaced for photos.
			IMImagesMgr.getInstance().replacePhotoFileID(photo.mFileID, sendTask.fileId);
			photo.mFileID = sendTask.fileId;
			photo.saveFile();
			break;
		case Audio:
			owner.fileTeamMsg = owner.teamMsg;
			IMAudio audio = IMAudiosMgr.getInstance().getAudio(owner.teamMsg.getFileID());
			audio.removeFile();
			IMAudiosMgr.getInstance().replaceClientFileID(audio.mFileID, sendTask.fileId);
			audio.mFileID = sendTask.fileId;
			audio.saveFile();
			break;
		case Normal:
		case Custom:
			// For text, fileTeamMsg must already exist from step 1, and its text file must still
			// be on disk.
			if(owner.fileTeamMsg == null){
				owner.failWithSdkError();
				return;
			}
			LegacyTextFile textFile = TextFileRegistry.getInstance().getTextFile(owner.fileTeamMsg.getFileID());
			if(textFile == null){
				owner.failWithSdkError();
				return;
			}
			if(!textFile.isLocalFileExist()){
				owner.failWithSdkError();
				return;
			}
			textFile.readFromFile();
			TextFileRegistry.getInstance().renameTextFile(textFile.content, sendTask.fileId);
			textFile.content = sendTask.fileId;
			textFile.saveFile();
			break;
		default:
			owner.failWithSdkError();
			return;
		}
		
		if(owner.fileTeamMsg == null){
			owner.failWithSdkError();
			return;
		}
		owner.fileTeamMsg.setFileID(sendTask.fileId);
		owner.nextStep();
	}
}
