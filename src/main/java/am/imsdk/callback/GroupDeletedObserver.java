package am.imsdk.callback;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import imsdk.data.group.IMGroupInfo;
import imsdk.data.group.IMSDKGroup;

import java.util.Observable;
import java.util.Observer;

/**
 * Relays a group deleted team message to the group events listener with the last known group name.
 */
final class GroupDeletedObserver implements Observer
{
	@Override
	public final void update(Observable observable, Object data)
	{
		if (!(data instanceof IMTeamMsg))
		{
			DTLog.e("!(data instanceof IMTeamMsg)");
			return;
		}

		if (GroupManager.groupEventsListener == null) return;

		final IMTeamMsg teamMsg = (IMTeamMsg) data;

		if (teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.IMSDKGroupDeleted)
		{
			DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.IMSDKGroupDeleted ,teamMsg.mTeamMsgType=" + teamMsg.mTeamMsgType);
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

		// The local group info may already be gone; its name is then empty.
		IMGroupInfo groupInfo = IMSDKGroup.getGroupInfo(groupID);
		String groupName = groupInfo == null ? "" : groupInfo.getGroupName();
		GroupManager.groupEventsListener.onGroupDeletedByUser(groupID, groupName, teamMsg.mServerSendTime);
	}
}
