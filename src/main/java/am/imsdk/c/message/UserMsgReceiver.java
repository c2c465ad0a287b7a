/*
 * Handles the user-message push command. Each push bumps a heartbeat counter and, while logged in,
 * starts a task that parses the JSON; ActionDoneCallback then validates the result and calls
 * processUserMsg. processUserMsg switches on the message type, and most branches run in the same
 * order: check local storage, send a delivery receipt, save the message, update histories or
 * contact lists, then post notifications through DTNotificationCenter. When a photo or audio file
 * is not yet on disk, a FileDownloader is started with listeners built from the message.
 */
package am.imsdk.c.message;

import am.imsdk.action.download.FileDownloader;
import am.imsdk.d.task.RecvUserMsgTask;
import am.imsdk.command.CommandType;
import am.imsdk.command2.FriendsUpdateCmd;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.im.IMPrivateRecentContacts;
import am.imsdk.model.im.IMUserChatMsgHistory;
import am.imsdk.model.im.IMUserCustomMsgHistory;
import am.imsdk.model.im.IMUserMsgHistoriesMgr;
import am.imsdk.model.serverfile.audio.IMAudio;
import am.imsdk.model.serverfile.audio.IMAudiosMgr;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.model.userslist.IMPrivateFriendsMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.t.DTTool;

import app.im.socket.PushCommand;

import imsdk.data.IMMyself;

import org.json.JSONObject;

public final class UserMsgReceiver extends PushCommand
{	
	// 表示通知Heart Beat的
	private static int heartbeatCounter = 0;
	
	
	
	public UserMsgReceiver() 
	{
		super();
		this.cmdTypeValue =  CommandType.IM_PUSH_CMD_IM_USER_MSG.getValue();
	}
	
	/**
	 * Acknowledges delivery by scheduling a request that carries the message ID and sender UID. A
	 * null message, zero ID or zero sender UID is logged and skipped. Content over the limit is
	 * skipped without a log, so 401 characters gets no receipt.
	 */
	static void sendReceipt(IMUserMsg userMsg)
	{
		if( userMsg == null )
		{
			DTLog.e("userMsg == null");
			return;
		}
		
		if( userMsg.mMsgID == 0 )
		{
			DTLog.e("userMsg.mMsgID == 0");
			return;
		}
				
		if( userMsg.getFromUID() == 0 )
		{
			DTLog.e("userMsg.getFromUID() == 0");
			return;
		}
		
		// receipts are only sent for contents of up to 400 characters
		if( userMsg.mContent.length() > 400 )
		{
			return;
		}
		
		// No listeners are set on the request, so its outcome is not observed here.
		final UserMsgReceivedRequest request = new UserMsgReceivedRequest();
		request.msgId = userMsg.mMsgID;
		request.uid = userMsg.getFromUID();
		request.scheduleTimeout();		
	}	
	
	/**
	 * Records a received chat message in the sender's chat history and in recent contacts. Each is
	 * written to file before its notification is posted, so observers read the saved state. An
	 * illegal sender ID, a message not flagged as received, or a zero ID is rejected.
	 */
	static void saveRecvChatMsg(IMUserMsg userMsg)
	{
		if( !IMParamJudge.isCustomUserIDLegal(userMsg.mFromCustomUserID))
		{
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(userMsg.mFromCustomUserID)," +
					"userMsg.mFromCustomUserID=" + userMsg.mFromCustomUserID);
			return;
		}
		
		if( !userMsg.mIsRecv )
		{
			DTLog.e("!userMsg.mIsRecv");
			return;
		}
		
		if( userMsg.mMsgID == 0 )
		{
			DTLog.e("userMsg.mMsgID == 0");
			return;
		}

		IMUserChatMsgHistory history = IMUserMsgHistoriesMgr.getInstance()
			.getUserChatMsgHistory(userMsg.mFromCustomUserID);
		history.insertRecvUserMsg(userMsg.mMsgID);
		// Each call adds one unread. Callers avoid counting a message twice by checking
		// isLocalFileExist first.
		history.mUnreadMessageCount++;
		history.saveFile();
		
		DTNotificationCenter.getInstance().postNotification(
			history.getNewMsgNotificationKey());
		
		IMPrivateRecentContacts.getInstance().insert(
			userMsg.mFromCustomUserID);
		IMPrivateRecentContacts.getInstance().saveFile();
		
		DTNotificationCenter.getInstance().postNotification(
			IMPrivateRecentContacts.getInstance().notificationKey());
	}
	
	/**
	 * A message already stored locally only gets its receipt again, in every branch but the
	 * empty-photo case. History, unread counts and notifications are therefore not repeated when
	 * the same message is pushed again.
	 */
	void processUserMsg(final IMUserMsg userMsg)
	{
		switch( userMsg.mUserMsgType )
		{
		case Normal:
		{
			if( userMsg.isLocalFileExist() )
			{
				sendReceipt(userMsg);
				break;
			}
							
			sendReceipt(userMsg);
			userMsg.saveFile();
			
			saveRecvChatMsg(userMsg);
			
			DTNotificationCenter.getInstance().postNotification(
				"IMReceiveText", userMsg);
			
			break;
		}
		case Photo:
		{
			// An empty photo message is logged and dropped without any receipt.
			if( userMsg.mContent.length() == 0 )
			{
				DTLog.e("userMsg.mContent.length() == 0");
				break;
			}
			
			if( userMsg.isLocalFileExist() )
			{
				sendReceipt(userMsg);
				break;
			}
			
			if( !IMParamJudge.isFileIDLegal(userMsg.getFileID()))
			{
				DTLog.e("!IMParamJudge.isFileIDLegal(userMsg.getFileID())," +
						"userMsg.getFileID()=" + userMsg.getFileID());
				break;
			}	
			
			IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(
				userMsg.getFileID());
			// The image is already cached from earlier, so the message is completed at once and no
			// download starts.
			if( photo.isLocalFileExist() )
			{
				sendReceipt(userMsg);
				
				userMsg.saveFile();				
				saveRecvChatMsg(userMsg);
				
				DTNotificationCenter.getInstance().postNotification(
					"IMReceiveBitmapMessage", userMsg);				
				break;
			}
			
			// The message is saved and counted, and IMReceiveBitmapMessage is posted, before the
			// download starts, so listeners see it while the image is still pending. Progress and
			// completion go to callbacks built with this message, the photo and the downloader.
			sendReceipt(userMsg);
			userMsg.saveFile();			
			saveRecvChatMsg(userMsg);	
				
			final FileDownloader downloader = new FileDownloader();
			downloader.fileId = userMsg.getFileID();		
			DTNotificationCenter.getInstance().postNotification(
				"IMReceiveBitmapMessage", userMsg);
			
			downloader.progressListener = new ReceiveProgressCallback(UserMsgReceiver.this, userMsg);
			
			downloader.doneEndListener = new ReceiveImageCallback(UserMsgReceiver.this, photo,
					userMsg, downloader);
			
			downloader.start();
				
			break;
		}
		case Audio:
		{
			// Unlike the photo branch, an illegal file ID still sends a receipt before stopping.
			if( !IMParamJudge.isFileIDLegal(userMsg.getFileID()))
			{
				DTLog.e("!IMParamJudge.isFileIDLegal(userMsg.getFileID())," +
						"userMsg.getFileID()=" + userMsg.getFileID());
				sendReceipt(userMsg);
				break;
			}	
								
			if( userMsg.isLocalFileExist() )
			{
				sendReceipt(userMsg);
				break;
			}
			
			IMAudio audio = IMAudiosMgr.getInstance().getAudio(userMsg.getFileID());
			if( audio.isLocalFileExist() )
			{
				sendReceipt(userMsg);

				userMsg.saveFile();		
				saveRecvChatMsg(userMsg);
				
				DTNotificationCenter.getInstance().postNotification(
					"IMReceiveAudio", userMsg);				
				break;
			}
			
			// Unlike the photo branch, this path sends no receipt, does not save the message and
			// records no history here. ReceiveAudioCallback is given the message, the audio and
			// the downloader.
			FileDownloader downloader = new FileDownloader();			
			downloader.failedListener = new AudioFailCallback(UserMsgReceiver.this);
			downloader.doneEndListener = new ReceiveAudioCallback(UserMsgReceiver.this, userMsg, audio, downloader);
			downloader.fileId = userMsg.getFileID();
			downloader.start();
				
			break;
			
		}
		// Friend-request notices are saved and receipted but never added to chat history. A failed
		// save still sends the receipt and posts nothing.
		case IMSDKFriendRequest:
		{
			if( userMsg.isLocalFileExist() )
			{
				sendReceipt(userMsg);
				break;
			}
			
			if( !userMsg.saveFile() )
			{
				sendReceipt(userMsg);
				DTLog.e("!userMsg.saveFile()");
				break;
			}

			sendReceipt(userMsg);
			
			DTNotificationCenter.getInstance().postNotification(
				"ReceiveFriendRequest", userMsg);
			
			break;
		}
		case IMSDKAgreeToFriendRequest:
		{
			if( userMsg.isLocalFileExist() )
			{
				sendReceipt(userMsg);
				break;
			}
			
			if( !userMsg.saveFile() )
			{
				sendReceipt(userMsg);
				DTLog.e("!userMsg.saveFile()");
				break;
			}
			
			sendReceipt(userMsg);
			
			DTNotificationCenter.getInstance().postNotification(
				"ReceiveAgreeToFriendRequest", userMsg);
			
			// Schedules a FriendsUpdateCmd of type Friends for the sender's UID.
			// BuildFriendshipCallback receives the message when the reply arrives, and
			// ReceiveFailedCallback is called on failure.
			FriendsUpdateCmd cmd = new FriendsUpdateCmd();
			cmd.onCommonFailedListener = new ReceiveFailedCallback(this);
			cmd.onRecvEndListener = new BuildFriendshipCallback(UserMsgReceiver.this, userMsg);
			cmd.type = FriendsUpdateCmd.RelationType.Friends;
			cmd.uid = userMsg.getFromUID();
			cmd.scheduleTimeout();

			break;
		}
		case IMSDKRejectToFriendRequest:
		{
			if( userMsg.isLocalFileExist() )
			{
				sendReceipt(userMsg);
				break;
			}
			
			if( !userMsg.saveFile() )
			{
				sendReceipt(userMsg);
				DTLog.e("!userMsg.saveFile()");
				break;
			}
			
			sendReceipt(userMsg);
			
			DTNotificationCenter.getInstance().postNotification(
				"ReceiveRejectToFriendRequest", userMsg);
			
			break;			
		}
		case IMSDKBlacklist:
		{
			if( userMsg.isLocalFileExist() )
			{
				sendReceipt(userMsg);
				break;
			}
			
			if( !userMsg.saveFile() )
			{
				sendReceipt(userMsg);
				DTLog.e("!userMsg.saveFile()");
				break;
			}
			
			sendReceipt(userMsg);
			
			// Each list is saved and announced only when remove returns true, so a sender absent
			// from both lists causes no file writes.
			if( IMPrivateRecentContacts.getInstance().remove(
				userMsg.mFromCustomUserID))
			{
				IMPrivateRecentContacts.getInstance().saveFile();
				DTNotificationCenter.getInstance().postNotification(
					IMPrivateRecentContacts.getInstance().notificationKey());
			}
			
			if( IMPrivateFriendsMgr.getInstance().remove(
				userMsg.mFromCustomUserID))
			{
				IMPrivateFriendsMgr.getInstance().saveFile();
				
				DTNotificationCenter.getInstance().postNotification(
					"FriendsListUpdated");
			}
			
			break;

		}
		case IMSDKGroupNoticeBeAdded:
		{
			if( userMsg.isLocalFileExist() )
			{
				sendReceipt(userMsg);
				break;
			}
			
			// Group notices send the receipt before saving, so a failed save is still acknowledged
			// but posts nothing.
			sendReceipt(userMsg);
			
			if( !userMsg.saveFile() )
			{
				DTLog.e("!userMsg.saveFile()");
				break;
			}

			DTNotificationCenter.getInstance().postNotification(
				"AddedToGroup", userMsg);
			break;				
		}
		case IMSDKGroupNoticeBeRemoved:
		{
			if( userMsg.isLocalFileExist() )
			{
				sendReceipt(userMsg);
				break;
			}
			
			sendReceipt(userMsg);
			
			if( !userMsg.saveFile() )
			{
				DTLog.e("!userMsg.saveFile()");
				break;
			}
			
			// The team ID is derived from the group ID. If no team info exists locally, the
			// message stays saved, but membership is left unchanged and RemovedFromGroup is not
			// posted.
			long teamID = DTTool.getTeamIDFromGroupID(
				userMsg.getGroupID());
			
			IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(teamID);
			if( teamInfo == null )
			{
				DTLog.e("teamInfo == null");
				break;
			}
			
			teamInfo.remove(
				IMPrivateMyself.getInstance().getUID());
			teamInfo.saveFile();
			
			// Only Group-type teams post TeamUpdated, keyed by team ID and carrying this user's
			// custom ID as the removed member.
			if( teamInfo.mTeamType == IMPrivateTeamInfo.TeamType.Group)
			{
				DTNotificationCenter.getInstance().postNotification(
					"TeamUpdated:" + teamInfo.mTeamID,
						IMPrivateMyself.getInstance().getCustomUserID());
				
			}
			
			// This user's own team list is updated and saved before RemovedFromGroup is posted, so
			// observers see the team already gone.
			IMPrivateMyself.getInstance().removeTeam(teamID);
			IMPrivateMyself.getInstance().saveFile();
			
			DTNotificationCenter.getInstance().postNotification(
				"RemovedFromGroup", userMsg);
			
			break;
		}
		case Custom:
		{
			if( userMsg.isLocalFileExist() )
			{
				sendReceipt(userMsg);
				break;
			}
			
			if( !userMsg.saveFile() )
			{
				sendReceipt(userMsg);
				DTLog.e("!userMsg.saveFile()");
				break;
			}
				
			sendReceipt(userMsg);
			
			IMUserCustomMsgHistory history = IMUserMsgHistoriesMgr.getInstance()
				.getUserCustomMsgHistory(userMsg.mFromCustomUserID);
			// The custom-message history is indexed by client send time through
			// insertUnsentUserMsg, whereas chat history is indexed by message ID.
			history.insertUnsentUserMsg(userMsg.mClientSendTime);
			history.mUnreadMessageCount++;
			history.saveFile();
			
			DTNotificationCenter.getInstance().postNotification(
				history.getNewMsgNotificationKey());
	
			DTNotificationCenter.getInstance().postNotification(
				"IMReceiveCustomMessage", userMsg);
			
			break;
		}
		default:
		{
			// Unknown types are logged but still stored once and receipted, with no notification.
			DTLog.e("userMsg.mUserMsgType=" + userMsg.mUserMsgType);
			
			if( userMsg.isLocalFileExist() )
			{
				sendReceipt(userMsg);
				break;
			}
			
			if( !userMsg.saveFile() )
			{
				sendReceipt(userMsg);
				DTLog.e("!userMsg.saveFile()");
				break;
			}

			sendReceipt(userMsg);
			
			break;
		}
		}
	}
	
	/**
	 * Entry point for each push of this command type. The JSON is not parsed here; the task does
	 * that asynchronously.
	 */
	@Override
	public final void onRecv(JSONObject json)
	{		
		// 处理Heart Beat的消息推送
		heartbeatCounter++;
		// Posts on every fifth push: counts 5, 10 and 15 fire, while 1 to 4 do not.
		if( heartbeatCounter % 5 == 0 )
		{
			// 每隔5次，做一次通知
			DTNotificationCenter.getInstance().postNotification("heartbeat");
		}
		
		// Pushes arriving while not logged in are dropped after the heartbeat count, with no
		// receipt.
		if( IMPrivateMyself.getInstance().getLoginStatus() != IMMyself.LoginStatus.Logined )
		{
			return;
		}
		
		// 获取推送的消息
		final RecvUserMsgTask request = new RecvUserMsgTask();
		request.failedListener = new SyncFailCallback(UserMsgReceiver.this);
		// Built with the same task, so the callback can read the parsed message from the task once
		// it finishes.
		request.doneEndListener = new ActionDoneCallback(UserMsgReceiver.this,
				request);
		request.msgJson = json;
		request.start();				
	}
}
