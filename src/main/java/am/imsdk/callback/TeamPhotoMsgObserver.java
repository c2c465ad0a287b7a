/*
 * Observer for photo team messages. It validates the sender, team ID, derived group ID, server
 * time and file ID, then fetches the photo from the IMImagesMgr singleton by file ID. The photo's
 * bitmap, the group ID, the sender and the server time go to GroupManager.groupMessageListener.
 * Malformed messages are logged and dropped, and with no listener every message is dropped
 * silently.
 */
package am.imsdk.callback;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import java.util.Observable;
import java.util.Observer;

final class TeamPhotoMsgObserver implements Observer
{
	@Override
	public final void update(Observable observable, Object data)
	{
		if (!(data instanceof IMTeamMsg))
		{
			DTLog.e("!(data instanceof IMTeamMsg)");
			return;
		}
		
		if (null == GroupManager.groupMessageListener)
		{
			return;
		}
		
		final IMTeamMsg teamMsg = (IMTeamMsg) data;
		
		if (teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.Photo)
		{
			DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.Photo,teamMsg.mTeamMsgType=" + teamMsg.mTeamMsgType);
			return;
		}
		
		if (!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID))
		{
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID),teamMsg.mFromCustomUserID=" + teamMsg.mFromCustomUserID);
			return;
		}
		
		if (teamMsg.mTeamID == 0)
		{
			DTLog.e("teamMsg.mTeamID == 0");
			return;
		}
		
		final String groupID = DTTool.getSecretString(teamMsg.mTeamID);
		if (!IMParamJudge.isGroupIDLegal(groupID))
		{
			DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);
			return;
		}
		
		if (teamMsg.mServerSendTime == 0)
		{
			DTLog.e("teamMsg.mServerSendTime == 0");
			return;
		}
		
		// 
		// 进入此函数为正常的消息
		// 
		
		if (teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.Photo)
		{
			DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.Photo,teamMsg.mTeamMsgType=" + teamMsg.mTeamMsgType);
			return;
		}
		
		// The file ID is the key into IMImagesMgr, so it is checked before any lookup.
		if (!IMParamJudge.isFileIDLegal(teamMsg.getFileID()))
		{
			DTLog.e("!IMParamJudge.isFileIDLegal(teamMsg.getFileID()),teamMsg.getFileID()=" + teamMsg.getFileID());
			return;
		}
		
		// The result of getPhoto is dereferenced at once, so it must not be null.
		IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(teamMsg.getFileID());
		// The group ID passed here comes from teamMsg.getGroupID(). The groupID computed above
		// only feeds the legality check.
		GroupManager.groupMessageListener.onReceiveBitmap(photo.getBitmap(), teamMsg.getGroupID(), teamMsg.mFromCustomUserID, teamMsg.mServerSendTime);
	}
}
