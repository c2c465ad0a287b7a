/*
 * When a group-creation task completes, this reads the team ID the task filled in. It reports that
 * ID to the result listener as a group ID, converted via DTTool.getGroupIDFromTeamID.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;
import am.imsdk.d.team.GroupCreateTask;
import am.imsdk.model.IMParamJudge;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import imsdk.data.IMMyself;

final class GroupCreateSuccessCallback implements BaseAction.ActionDoneEndListener
{
	private final GroupCreateTask action;
	private final IMMyself.OnActionResultListener listener;
	
	GroupCreateSuccessCallback(GroupCreateTask aAction, IMMyself.OnActionResultListener l)
	{
		action = aAction;
		listener = l;
	}
	
	@Override
	public final void onActionDoneEnd()
	{
		// An illegal team ID only logs, and the listener gets neither onSuccess nor onFailure.
		// listener must be non-null.
		if (!IMParamJudge.isTeamIDLegal(action.teamId))
		{
			DTLog.e("!IMParamJudge.isTeamIDLegal(action.mTeamID),action.mTeamID=" + action.teamId);
			return;
		}
		
		listener.onSuccess(DTTool.getGroupIDFromTeamID(action.teamId));
	}
}
