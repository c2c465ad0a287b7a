/*
 * Observer for plain team text messages of type Normal. It runs the shared checks on sender, team
 * ID, derived group ID and server time, then passes sender, group ID, text and server time to
 * GroupManager.groupMessageListener.
 */
package am.imsdk.callback;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import java.util.Observable;
import java.util.Observer;

final class TextMsgObserver implements Observer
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
		
		if (teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.Normal)
		{
			DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.Normal,teamMsg.mTeamMsgType=" + teamMsg.mTeamMsgType);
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
		
		// The group ID is derived from the numeric team ID via DTTool.getSecretString. If that
		// yields an illegal ID, the message is logged and dropped.
		final String groupID = DTTool.getSecretString(teamMsg.mTeamID);
		if (!IMParamJudge.isGroupIDLegal(groupID))
		{
			DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);
			return;
		}
		
		// A zero server time causes the message to be dropped, so the listener always receives a
		// non-zero time.
		if (teamMsg.mServerSendTime == 0)
		{
			DTLog.e("teamMsg.mServerSendTime == 0");
			return;
		}
		
		// 
		// 进入此函数为正常的消息
		// 
		
		// The listener takes the sender first and the text third.
		GroupManager.groupMessageListener.onReceiveText(teamMsg.mFromCustomUserID, groupID, teamMsg.mContent, teamMsg.mServerSendTime);
	}
}
