/*
 * Static helpers over a user's locally stored chat history, reached through IMUserMsgHistoriesMgr
 * by custom user ID: they count, read by index and clear messages, and they start a file download
 * with progress callbacks. Validation failures are kept in the static lastError, which
 * getLastError returns. An instance is a done-end listener that reports success and then stores
 * the new password in IMPrivateMyself.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.FileDownloader;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.im.IMPrivateRecentContacts;
import am.imsdk.model.im.IMUserChatMsgHistory;
import am.imsdk.model.im.IMUserMsgHistoriesMgr;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;
import imsdk.data.localchatmessagehistory.IMChatMessage;

public class ChatMessageBridge implements BaseAction.ActionDoneEndListener {
	/**
	 * Set by getChatMessageCount, getChatMessage and clearChatHistory when they reject input, and
	 * not reset on success, so it may describe an earlier call.
	 */
	static String lastError;

	private String password;

	private IMMyself.OnActionListener listener;

	public ChatMessageBridge() {
	}

	ChatMessageBridge(IMMyself.OnActionListener listener, String password) {
		this.listener = listener;
		this.password = password;
	}

	/**
	 * Returns 0 both for an illegal ID and for a user who is not in the recent contacts, so 0 does
	 * not always mean the history is empty; only the illegal-ID case sets lastError.
	 */
	public static long getChatMessageCount(String customUserID) {
		if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
			lastError = IMParamJudge.getLastError();
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID)");
			return 0;
		}
		final IMPrivateRecentContacts recentContacts = IMPrivateRecentContacts
				.getInstance();
		if (!recentContacts.contains(customUserID)) {
			DTLog.e("!IMPrivateRecentContacts.getInstance().contains(customUserID)");
			return 0;
		}

		IMUserChatMsgHistory history = IMUserMsgHistoriesMgr.getInstance()
				.getUserChatMsgHistory(customUserID);
		DTLog.e("getChatMessageCount history.mAryUserMsgKeys.size()="
				+ history.mAryUserMsgKeys.size() + " customUserID=" + customUserID);
		return history.mAryUserMsgKeys.size();
	}

	public static IMChatMessage getChatMessage(String customUserID, int index) {
		IMChatMessage chatMessage = null;

		// Only a negative index sets lastError. An index past the end, for example 5 when five
		// keys are stored, returns null without setting it.
		if (index < 0) {
			lastError = "Illegal Index";
			DTLog.e(lastError);
			return null;
		}

		IMUserChatMsgHistory history = IMUserMsgHistoriesMgr.getInstance()
				.getUserChatMsgHistory(customUserID);

		if (index >= history.mAryUserMsgKeys.size()) {
			DTLog.e("index >= history.mAryUserMsgKeys.size() customUserID="
					+ customUserID + " index=" + index);
			return null;
		}

		IMUserMsg userMsg = history.getUserMsg(index);
		if (userMsg == null) {
			DTLog.e("userMsg == null , customUserID=" + customUserID
					+ " index=" + index);
			return null;
		}

		chatMessage = userMsg.getUserChatMessage();

		return chatMessage;
	}

	public static IMChatMessage getFirstChatMessage(String customUserID) {
		// A zero count covers illegal IDs and non-contacts as well as empty histories, so all
		// three cases return null here.
		long cnt = getChatMessageCount(customUserID);
		if (cnt == 0) {
			DTLog.e("getChatMessageCount(customUserID) == 0");
			return null;
		}

		return getChatMessage(customUserID, 0);
	}

	public static void clearChatHistory(String customUserID) {
		if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
			lastError = IMParamJudge.getLastError();
			return;
		}

		IMUserChatMsgHistory history = IMUserMsgHistoriesMgr.getInstance()
				.getUserChatMsgHistory(customUserID);
		// Empties the history kept in memory and deletes its saved file; an illegal ID only
		// records lastError.
		history.mAryUserMsgKeys.clear();
		history.removeFile();
	}

	public static String getLastError() {
		return lastError;
	}

	public static void requestDownload(
			final IMMyself.OnActionDownloadProgressListener listener) {
		// The download settings are fixed here. The progress, done and failed callbacks all wrap
		// the caller's listener, and the done callback also receives the task.
		final FileDownloader task = new FileDownloader();
		task.fileLength = 582045;
		task.timeout = 30L;
		task.fileId = "c00491677735021792154de316703732c531514bce841cfe25872";
		task.progressListener = new DownloadProgressCallback(listener);
		task.doneEndListener = new DownloadDoneCallback(listener, task);
		task.failedListener = new DownloadFailedCallback(listener);
		task.start();
	}

	@Override
	public final void onActionDoneEnd() {
		// The password is stored only after the listener has been told of success.
		if (listener != null) {
			listener.onSuccess();
		}
		IMPrivateMyself.getInstance().setPassword(password);
	}
}
