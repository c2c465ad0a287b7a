/*
 * Sends a team message that may need a file upload first. Step 1 loads photo or audio bytes, or,
 * for Normal or Custom text over 400 characters, creates a text file and builds a separate
 * file-text message. It then uploads the bytes with FileUploader, whose done listener re-keys the
 * file and calls nextStep. Short text and other types skip the upload. Step 2 sends either that
 * file message or the original through SendTeamMsgTask. The original's mStatus is 1 while sending,
 * 0 once sent and -1 on failure, and it is saved at each change.
 */
package am.imsdk.d.task;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.FileUploader;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.amimteam.IMTeamMsg.TeamMsgType;
import am.imsdk.model.amimteam.IMTeamMsgsMgr;
import am.imsdk.model.serverfile.audio.IMAudio;
import am.imsdk.model.serverfile.audio.IMAudiosMgr;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.t.DTTool;

import java.io.UnsupportedEncodingException;

public final class SendTeamFileMsgTask extends BaseAction {
	public IMTeamMsg teamMsg;
	/**
	 * Bytes handed to the uploader: a photo or audio buffer, or the UTF-8 bytes of the
	 * Base64-encoded text file id.
	 */
	private byte[] fileBytes;
	
	public SendTeamFileMsgTask() {
		stepCount = 2;
	}
	
	@Override
	public final void executeStep(int actionStep) {
		switch (actionStep) {
		case 1:
			switch (teamMsg.mTeamMsgType) {
			case Photo:
				IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(teamMsg.getFileID());
				// An empty in-memory buffer is reloaded from disk; if that fails, the task fails
				// before any upload starts.
				if(photo.getBuffer() == null || photo.getBufferLength() == 0){
					if(!photo.readFromFile()){
						this.failWithSdkError();
						return;
					}
				}
				if(!photo.isLocalFileExist()){
					photo.saveFile();
				}
				fileBytes = photo.getBuffer();
				break;
			case Audio:
				IMAudio audio = IMAudiosMgr.getInstance().getAudio(teamMsg.getFileID());
				if(audio.mBuffer == null || audio.mBuffer.length == 0){
					if(!audio.readFromFile()){
						this.failWithSdkError();
						return;
					}
				}
				if(!audio.isLocalFileExist()){
					audio.saveFile();
				}
				fileBytes = audio.mBuffer;
				break;
			case Normal:
			case Custom:
				// The limit matches SendTeamMsgTask's content check: 400 characters send directly
				// in step 2, 401 take the file path below.
				if(teamMsg.mContent.length() <= 400){
					this.nextStep();
					return;
				}
				// Longer text is uploaded as a file and sent as a file-text message
				LegacyTextFile textFile = TextFileRegistry.getInstance().createTextFile(teamMsg.mContent);
				textFile.saveFile();
				try {
					// The uploaded payload is the Base64 form of the text file's id, not the text
					// itself.
					fileBytes = DTTool.getBase64EncodedString(textFile.fileId).getBytes("UTF8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					this.failWithSdkError();
					return;
				}
				// For long text this message is what actually gets sent; it takes team, send time
				// and the current user as sender from the original, and textFile.content as its
				// body.
				fileTeamMsg = new IMTeamMsg();
				fileTeamMsg.mFromCustomUserID = IMPrivateMyself.getInstance().getCustomUserID();
				fileTeamMsg.mTeamID = teamMsg.mTeamID;
				fileTeamMsg.mClientSendTime = teamMsg.mClientSendTime;
				// Normal maps to NormalFileText and Custom to CustomFileText.
				if(teamMsg.mTeamMsgType == TeamMsgType.Normal){
					fileTeamMsg.mTeamMsgType = TeamMsgType.NormalFileText;
				}else{
					fileTeamMsg.mTeamMsgType = TeamMsgType.CustomFileText;
				}
				fileTeamMsg.mContent = textFile.content;
				break;
			default:
				// Types other than photo, audio and text go to step 2 without an upload.
				this.nextStep();
				return;
			}
			final FileUploader uploader = new FileUploader();
			// On success TeamFileDoneListener updates file ids and advances to step 2; on failure
			// this task fails with the uploader's reason.
			uploader.failedEndListener = new TeamFileFailListener(this);
			uploader.doneEndListener = new TeamFileDoneListener(this, uploader);
			uploader.buffer = fileBytes;
			uploader.start();
			break;
		case 2:
			final SendTeamMsgTask sendTask = new SendTeamMsgTask();
			// A file-backed message replaces the original in the send. Step 1 sets it for long
			// text, and TeamFileDoneListener sets it for photo and audio.
			if(fileTeamMsg != null){
				sendTask.teamMsg = fileTeamMsg;
			}else{
				sendTask.teamMsg = teamMsg;
			}
			// The inner task's success finishes this task, and its failure reason becomes this
			// task's failure.
			sendTask.doneEndListener = new TeamMsgDoneListener(this);
			sendTask.failedEndListener = new SendTeamMsgFailListener(this);
			sendTask.start();
			break;
		default:
			break;
		}
	}

	@Override
	public final void onFailed(String reason) {
		// Marks the message failed, persists it and posts its send-status notification.
		teamMsg.mStatus = -1;
		teamMsg.saveFile();
		DTNotificationCenter.getInstance().postNotification(teamMsg.getSendStatusChangedNotificationKey());
		IMPrivateMyself.getInstance().checkIfIPAddressChanged();
	}
	
	@Override
	public final void start() {
		// A null message is rejected before super.start(), since the status update below
		// dereferences teamMsg.
		if (teamMsg == null) {
			this.failWithSdkError();
			return;
		}
		
		super.start();
		
		teamMsg.mStatus = 1;
		teamMsg.saveFile();
	}
	
	@Override
	public final void validate() {
		if (teamMsg == null) {
			this.failWithSdkError();
			return;
		}

		if (teamMsg.mTeamMsgType == null) {
			this.failWithSdkError();
			return;
		}
		// Unit messages cannot be sent through this task.
		if(teamMsg.mTeamMsgType == TeamMsgType.Unit){
			this.failWithSdkError();
			return;
		}

		// Only outgoing messages are accepted.
		if (teamMsg.mIsRecv) {
			this.failWithSdkError();
			return;
		}

		if (!IMParamJudge.isTeamIDLegal(teamMsg.mTeamID)) {
			this.failWithSdkError();
			return;
		}

		// Null content becomes empty so the length checks in step 1 and onDone never see null.
		if (teamMsg.mContent == null) {
			teamMsg.mContent = "";
		}

		if (teamMsg.mClientSendTime == 0) {
			this.failWithSdkError();
			return;
		}
	}

	/**
	 * Same 400-character threshold that step 1 uses; onDone uses it to tell whether the long-text
	 * path ran.
	 */
	private static int maxContentLength = 400;
	/**
	 * Package-private so TeamFileDoneListener can set it. It stays null when the original message
	 * is sent unchanged.
	 */
	IMTeamMsg fileTeamMsg;
	@Override
	public final void onDone() {
		// For long text the server id and send time arrived on fileTeamMsg, so they are copied
		// back to the original, and the file message is marked sent too.
		if(teamMsg.mContent.length() > maxContentLength){
			fileTeamMsg.mStatus = 0;
			fileTeamMsg.saveFile();
			teamMsg.mMsgID = fileTeamMsg.mMsgID;
			teamMsg.mServerSendTime = fileTeamMsg.mServerSendTime;
		}
		// The original moves from the unsent to the sent list, gets status 0, is saved, and its
		// status change is broadcast.
		IMTeamMsgsMgr.getInstance().moveUnsentTeamMsgToBeSent(teamMsg);
		teamMsg.mStatus = 0;
		teamMsg.saveFile();
		DTNotificationCenter.getInstance().postNotification(teamMsg.getSendStatusChangedNotificationKey());
	}
}
