/*
 * Turns a group-info-update team message into an onCustomGroupInfoUpdated event carrying the
 * group's current custom info, its group ID and the server send time. The message passes a chain
 * of checks, and each one logs and returns on failure, so only complete, well-formed updates reach
 * GroupManager's listener.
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

final class TeamGroupInfoObserver implements Observer
{
	@Override
	public final void update(Observable observable, Object data)
	{
		if (!(data instanceof IMTeamMsg))
		{
			DTLog.e("!(data instanceof IMTeamMsg)");
			return;
		}

		// This check comes before any parsing, so no listener means no work.
		if (GroupManager.groupEventsListener == null) return;

		final IMTeamMsg teamMsg = (IMTeamMsg) data;

		if (teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.IMSDKGroupInfoUpdate)
		{
			DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.IMSDKGroupInfoUpdate ,teamMsg.mTeamMsgType=" + teamMsg.mTeamMsgType);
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

		// The group ID string is derived from the numeric team ID through DTTool.getSecretString,
		// and it must itself pass the group ID check.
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

		IMGroupInfo groupInfo = IMSDKGroup.getGroupInfo(groupID);
		GroupManager.groupEventsListener.onCustomGroupInfoUpdated(groupInfo.getCustomGroupInfo(), groupID, teamMsg.mServerSendTime);

	}
}
