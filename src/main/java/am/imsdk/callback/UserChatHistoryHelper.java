/*
 * Static helpers over a user's stored private chat history: counting, reading by index, deleting,
 * and downloading a fixed file. History objects come from the IMUserMsgHistoriesMgr singleton,
 * keyed by custom user ID. Failures return null or 0, and some also record a message in
 * ChatMessageBridge.lastError, which getLastError reads. The first-message helper goes through
 * ChatMessageBridge rather than this class's own count and read methods.
 */
package am.imsdk.callback;

import am.imsdk.action.download.FileDownloader;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.im.IMPrivateRecentContacts;
import am.imsdk.model.im.IMUserChatMsgHistory;
import am.imsdk.model.im.IMUserMsgHistoriesMgr;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;
import imsdk.data.localchatmessagehistory.IMChatMessage;

public final class UserChatHistoryHelper
{
	private static String lastError = null;
	
	// 获取第一条聊天记录
	public static IMChatMessage getFirstChatMessage(String customUserID)
	{
		IMChatMessage chat = null;
		
		// 如果数目为0 则报错返回
		if (ChatMessageBridge.getChatMessageCount(customUserID) == 0)
		{
			DTLog.e("getChatMessageCount(customUserID) == 0");
			// With no messages this returns null. Otherwise index 0 is fetched, and the count
			// check is what keeps that index in range.
			return chat;
		}
		
		// 获取第一条聊天记录
		
		chat = ChatMessageBridge.getChatMessage(customUserID, 0);
		
		return chat;
	}
	
	// 获取聊天记录
	public static IMChatMessage getChatMessage(String customUserID, int userChatMsgIndex)
	{
		
		IMChatMessage chat = null;
		
		// 验证数据
		if (userChatMsgIndex < 0)
		{
			// Only a negative index records lastError; the out-of-range and missing-message cases
			// below return null without touching it.
			ChatMessageBridge.lastError = "Illegal Index";
			DTLog.e("Illegal Index");
			return chat;
		}
		
		// 
		// 进入此处是数据正常
		//
		
		IMUserChatMsgHistory history = IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory(customUserID);
		
		// Valid indexes run from 0 to size-1, so with 3 stored keys, index 3 returns null.
		if (userChatMsgIndex >= history.mAryUserMsgKeys.size())
		{
			DTLog.e("index >= history.mAryUserMsgKeys.size() customUserID=" + customUserID + " index=" + userChatMsgIndex);
			return chat;
		}
		
		// getUserMsg may still return null for an in-range index, and that case also yields null.
		IMUserMsg userMsg = history.getUserMsg(userChatMsgIndex);
		if (null == userMsg)
		{
			DTLog.e("userMsg == null , customUserID=" + customUserID + " index=" + userChatMsgIndex);
			return chat;
		}
		
		//
		// 进入此处是数据正常
		//
		
		chat = userMsg.getUserChatMessage();
		
		return chat;
	}
	
	// 返回lastError
	public static String getLastError()
	{
		return ChatMessageBridge.lastError;
	}
	
	// 下载指定文件
	public static void downloadChatHistory(IMMyself.OnActionDownloadProgressListener listener)
	{
		FileDownloader task = new FileDownloader();
		
		// Length, timeout and file ID are fixed, so every call downloads the same file. All fields
		// and listeners are set before start() so they are in place when the task runs.
		task.fileLength = 582045;
		task.timeout = 30L;
		task.fileId = "c00491677735021792154de316703732c531514bce841cfe25872";
		task.progressListener = new DownloadProgressCallback(listener);
		task.doneEndListener = new DownloadDoneCallback(listener, task);
		task.failedListener = new DownloadFailedCallback(listener);
		
		task.start();
		
	}
	
	// 获取聊天数目
	public static long getChatMessageCount(String customUserID)
	{
		long ret = 0;
		
		// 验证数据
		
		if (!IMParamJudge.isCustomUserIDLegal(customUserID))
		{
			// Copies IMParamJudge's reason into lastError and returns 0, the same value a legal
			// user with no messages gets.
			ChatMessageBridge.lastError = IMParamJudge.getLastError();
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID)");
			return ret;
		}
		
		// 如果不存在聊天记录则返回
		
		if (!IMPrivateRecentContacts.getInstance().contains(customUserID))
		{
			// A user absent from recent contacts counts as 0, and no lastError is recorded.
			DTLog.e("!IMPrivateRecentContacts.getInstance().contains(customUserID)");
			return ret;
		}
		
		IMUserChatMsgHistory history = IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory(customUserID);
		DTLog.e("getChatMessageCount history.mAryUserMsgKeys.size()=" + history.mAryUserMsgKeys.size() + " customUserID=" + customUserID);
		// The int key count is widened to long; it is the same key list that getChatMessage bounds
		// its index by.
		ret = history.mAryUserMsgKeys.size();
		return ret;
	}
	
	// 删除聊天记录
	public static void removeChatHistory(String customUserID)
	{
		// 验证数据
		
		if (!IMParamJudge.isCustomUserIDLegal(customUserID))
		{
			// An illegal ID records the reason and deletes nothing.
			ChatMessageBridge.lastError = IMParamJudge.getLastError();
			return;
		}
		
		// 删除与customUserID有关的聊天记录
		
		IMUserChatMsgHistory history = IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory(customUserID);
		
		// Only the history's removeFile is called here; this method does not touch recent
		// contacts.
		history.removeFile();
		
		return;
	}
}
