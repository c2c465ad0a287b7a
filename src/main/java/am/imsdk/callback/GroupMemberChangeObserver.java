/*
 * Observer for team messages announcing that a user joined a group, was removed from it or quit
 * it. After the same checks as the other team observers, it reports the group's current member
 * list, looked up by group ID, to GroupManager.groupEventsListener along with the server time.
 */
package am.imsdk.callback;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import imsdk.data.group.IMGroupInfo;
import imsdk.data.group.IMSDKGroup;

import java.util.Observable;
import java.util.Observer;

final class GroupMemberChangeObserver implements Observer
{
	@Override
	public final void update(Observable observable, Object data) 
	{
		if (!(data instanceof IMTeamMsg))
		{
			DTLog.e("!(data instanceof IMTeamMsg)");
			return;
		}
		
		if (null == GroupManager.groupEventsListener)
		{
			return;
		}
		
		final IMTeamMsg teamMsg = (IMTeamMsg) data;
		
		// Any of the three membership types passes; every other type is logged and dropped.
		if (teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.IMSDKGroupNewUser && teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.IMSDKGroupUserRemoved && teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.IMSDKGroupQuit)
		{
			DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.IMSDKGroupNewUser && teamMsg.mTeamMsgType != TeamMsgType.IMSDKGroupUserRemoved && teamMsg.mTeamMsgType != TeamMsgType.IMSDKGroupQuit"); 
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
		
		// The listener receives the whole member list from IMSDKGroup, not the affected user, and
		// the validated sender ID is not passed on. getGroupInfo must return non-null for this
		// group, since its result is used at once.
		IMGroupInfo groupInfo = IMSDKGroup.getGroupInfo(groupID);
		GroupManager.groupEventsListener.onGroupMemberUpdated(groupInfo.getMemberList(), groupID, teamMsg.mServerSendTime);
	}
}
