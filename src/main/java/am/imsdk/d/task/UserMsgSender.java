/*
 * Sends one outgoing user message in two steps: step 1 uploads any attached data through a
 * FileUploader, and step 2 posts the message through SendUserMsgTask. Text longer than inlineLimit
 * is written to a local text file and uploaded as Base64, and a separate file-text message
 * carrying the file ID is sent in its place. SendStepCallback resumes at step 2 after the upload
 * and re-keys the local audio, photo or text file to the uploaded file's ID, while the forwarder
 * listeners route completion and failure back here. The message's mStatus is set to 1 while
 * sending, then to 0 on success or -1 on failure, and each change is saved and announced by
 * notification.
 */
package am.imsdk.d.task;

import am.imsdk.util.JsonFileModel;
import am.imsdk.action.BaseAction;
import am.imsdk.action.download.FileUploader;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.amim.IMUserMsgsMgr;
import am.imsdk.model.serverfile.audio.IMAudio;
import am.imsdk.model.serverfile.audio.IMAudiosMgr;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.t.DTTool;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public final class UserMsgSender extends BaseAction {

	public UserMsgSender() {
		// The two steps match the two cases handled in executeStep.
		this.stepCount = 2;
	}
	
	private static int inlineLimit = 400;// if the msg content is too long, i store the content in a file.
	/**
	 * The message to send; validate and start reject a null one, and its status fields are updated
	 * in place.
	 */
	public IMUserMsg userMsg;
	


	@Override
	public final void executeStep(int step) {
		switch (step) {
		case 1:
			// Each branch that needs an upload sets payload and breaks to the uploader below; a
			// branch that returns either fails or skips straight to step 2.
			switch (userMsg.mUserMsgType) {
			case Custom:
			case Normal:
				// Example: a 401-character text goes through a file, while one of 400 characters
				// is sent as it stands via nextStep.
				if (userMsg.mContent.length() > inlineLimit) {
					TextFile fileText = TextFileManager.getInstance().createTextFile(userMsg.mContent);
					fileText.saveFile();
					try {
						// The uploaded bytes are the Base64 form of the message text, which
						// createTextFile keeps in fileId.
						byte[] buf = DTTool.getBase64EncodedString(fileText.fileId).getBytes("UTF8");
						payload = buf;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						failWithSdkError();
						return;
					}
					// The replacement message copies the recipient and client send time, and its
					// mContent is the text file's numeric local name rather than the text.
					this.fileTextMsg = new IMUserMsg();
					this.fileTextMsg.mFromCustomUserID = IMPrivateMyself.getInstance().getCustomUserID();
					this.fileTextMsg.mToCustomUserID = this.userMsg.mToCustomUserID;
					this.fileTextMsg.mClientSendTime = this.userMsg.mClientSendTime;
					if (this.userMsg.mUserMsgType == IMUserMsg.UserMsgType.Normal) {
						this.fileTextMsg.mUserMsgType = IMUserMsg.UserMsgType.NormalFileText;
					} else {
						this.fileTextMsg.mUserMsgType = IMUserMsg.UserMsgType.CustomFileText;
					}
					this.fileTextMsg.mContent = fileText.content;
				} else {
					this.nextStep();
					return;
				}
				break;
			case Audio:
				IMAudio audio = IMAudiosMgr.getInstance().getAudio(userMsg.getFileID());
				// An audio message needs its buffer in memory; it is written to a local file if
				// none exists yet, then uploaded as is.
				if (audio.mBuffer == null || audio.mBuffer.length == 0) {
					failWithSdkError();
					return;
				}
				if (!audio.isLocalFileExist()) {
					audio.saveFile();
				}
				payload = audio.mBuffer;
				break;
			case Photo:
				IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(userMsg.getFileID());
				if ((photo.getBuffer() == null || photo.getBufferLength() == 0) && !photo.readFromFile()) {
					// 既不存在buffer 文件也不对
					failWithSdkError();
					return;
				}
				if (!photo.isLocalFileExist()) {
					photo.saveFile();
				}
				payload = photo.getBuffer();
				break;
			default:
				// nothing to upload, go straight to sending the message
				this.nextStep();
				return;
			}
			// The uploader's done callback re-keys the local file and calls nextStep; failures go
			// to failWithMessage.
			FileUploader task = new FileUploader();
			task.failedListener = new FailureForwarder(this);
			task.doneListener = new SendStepCallback(this, task);
			task.buffer = payload;
			task.start();
			break;
		case 2:
			SendUserMsgTask action = new SendUserMsgTask();
			// fileTextMsg is set for long text and, by SendStepCallback, for audio and photo;
			// otherwise the original message is sent.
			if (this.fileTextMsg != null) {
				action.userMsg = this.fileTextMsg;
			} else {
				action.userMsg = this.userMsg;
			}
			// Completion and failure of the send task feed back into finish and failWithMessage.
			action.doneEndListener = new DoneForwarder(this);
			action.failedListener = new SendFailureForwarder(this);
			action.start();
			break;
		}
	}

	@Override
	public final void onFailed(String reason) {
		userMsg.mStatus = -1;// failed
		userMsg.saveFile();
		// Listeners keyed to this message learn of the failure through the notification centre.
		DTNotificationCenter.getInstance().postNotification(userMsg.getSendStatusChangedNotificationKey());
	}

	@Override
	public final void start() {
		if (userMsg == null) {
			failWithSdkError();
			return;
		}
		super.start();

		// Status is marked as sending only after the null check and the base start; a failed save
		// stops the send.
		userMsg.mStatus = 1;// sending
		if (!userMsg.saveFile()) {
			failWithSdkError();
			return;
		}
	}

	@Override
	public final void validate() {
		if (userMsg == null) {
			failWithSdkError();
		} else if (userMsg.mUserMsgType == null) {
			failWithSdkError();
		} else if (userMsg.mUserMsgType == IMUserMsg.UserMsgType.Unit) {
			failWithSdkError();
		} else if (userMsg.mIsRecv) {
			failWithSdkError();
		} else if (!IMParamJudge.isCustomUserIDLegal(userMsg.mToCustomUserID)) {
			failWithSdkError();
		} else {
			// Null content becomes an empty string, so the length checks in executeStep and onDone
			// never see null.
			if (userMsg.mContent == null) {
				userMsg.mContent = "";
			}
			// A missing or illegal sender defaults to the current user; any other sender is
			// rejected below, as is a client send time of zero.
			if (!IMParamJudge.isCustomUserIDLegal(userMsg.mFromCustomUserID)) {
				userMsg.mFromCustomUserID = IMPrivateMyself.getInstance().getCustomUserID();
			}
			if (!userMsg.mFromCustomUserID
					.equals(IMPrivateMyself.getInstance().getCustomUserID())) {
				failWithSdkError();
			} else if (userMsg.mClientSendTime == 0) {
				failWithSdkError();
			}
		}
	}

	@Override
	public final void onDone() {
		// The same length test as step 1 picks out text sent as a file; the server's message ID
		// and send time are copied from the file-text message onto the original.
		if (this.userMsg.mContent.length() > inlineLimit) {
			this.fileTextMsg.mStatus = 0;
			this.fileTextMsg.saveFile();
			this.userMsg.mMsgID = this.fileTextMsg.mMsgID;
			this.userMsg.mServerSendTime = this.fileTextMsg.mServerSendTime;
		}
		IMUserMsgsMgr.getInstance().moveUnsentUserMsgToBeSent(userMsg);
		userMsg.mStatus = 0;// success
		userMsg.saveFile();
		DTNotificationCenter.getInstance().postNotification(userMsg.getSendStatusChangedNotificationKey());
	}

	/**
	 * The message actually sent in step 2 when non-null: a new file-text message for long text, or
	 * userMsg itself for audio and photo.
	 */
	IMUserMsg fileTextMsg;
	/**
	 * Bytes handed to the uploader in step 1.
	 */
	private byte[] payload;

	/**
	 * Cache of text files keyed by their content string. getTextFile loads and caches on a miss,
	 * and renameTextFile moves an entry to a new key, leaving the old key mapped to null so a
	 * later lookup of it builds a fresh file.
	 */
	static class TextFileManager {
		private static volatile TextFileManager instance;

		private HashMap textFiles = new HashMap();

		private TextFileManager() {

		}

		public static TextFileManager getInstance() {
			if (instance == null) {
				synchronized (TextFileManager.class) {
					if (instance == null) {
						instance = new TextFileManager();
					}
				}
			}
			return instance;
		}

		public final TextFile getTextFile(String key) {
			TextFile fileText = (TextFile) textFiles.get(key);
			if (fileText != null) {
				if (!(fileText instanceof TextFile)) {
					DTLog.e("!(fileText instanceof IMFileText)");
					return null;
				}
			} else {
				fileText = new TextFile();
				fileText.content = key;
				fileText.readFromFile();
				textFiles.put(key, fileText);
			}
			return fileText;
		}

		public final void renameTextFile(String oldKey, String newKey) {
			TextFile oldFile = (TextFile) this.textFiles.get(oldKey);
			if (oldFile != null) {
				this.textFiles.put(oldKey, null);
				this.textFiles.put(newKey, oldFile);
			}
		}

		public final TextFile createTextFile(String fileId) {
			TextFile fileText = new TextFile();
			// pick the first numeric name that has no local file yet
			for (int ff = 0; ff < 100000000; ff++) {
				fileText.content = "" + ff;
				if (!fileText.isLocalFileExist()) {
					break;
				}
			}
			// Example: if local files exist for names 0 and 1, the new file is named 2; null is
			// returned only if every name below 100000000 is taken.
			if (fileText.isLocalFileExist()) {
				DTLog.e("fileText.isLocalFileExist()");
				return null;
			} else {
				fileText.fileId = fileId;
				this.textFiles.put(fileText.content, fileText);
				return fileText;
			}
		}
	}

	static final class TextFile extends JsonFileModel {

		/**
		 * Cache key and source of the local names: a numeric name at creation, replaced by the
		 * uploaded file's ID after upload.
		 */
		public String content;

		/**
		 * Holds the message text passed to createTextFile.
		 */
		public String fileId;

		public TextFile() {
			this.setDirectory("IFT", 0);
			this.setDecryptedDirectory("IMFileText", 0);
		}

		@Override
		public final boolean generateLocalFullPath() {
			// Empty content yields no path; otherwise the stored file is named by the MD5 of
			// content and its decrypted copy by content itself.
			if (this.content.length() == 0) {
				return false;
			}
			this.mLocalFileName = DTTool.getMD5String(this.content);
			this.mDecryptedLocalFileName = this.content;
			return true;
		}

	}

}
