/*
 * Changes a group's name or extra info in two steps. validate turns the string groupId into the
 * numeric teamId, and step 1 compares the requested values with the cached team record, sending
 * TeamSetInfoCmd only when one differs. Step 2 then sends a group-info-update team message to the
 * team. At least one of groupName and groupExtraInfo must be non-null.
 */
package am.imsdk.d.team;

import am.imsdk.action.BaseAction;
import am.imsdk.c.message.SendTeamMsgRequest;
import am.imsdk.command2.TeamSetInfoCmd;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.t.DTTool;

public final class GroupInfoUpdateTask extends BaseAction {
    /**
     * Numeric id decoded from groupId in validate, where zero is rejected; both steps use it.
     */
    private long teamId;

    public String groupId;
    public String groupName;
    public String groupExtraInfo;

    public GroupInfoUpdateTask() {
        stepCount = 2;
    }

    @Override
    public final void executeStep(int step) {
        switch (step) {
            case 1: {
                boolean needCommmit = false;

                IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(teamId);

                // A null field means leave it unchanged; for example, groupName "A" against a
                // cached name "A" with groupExtraInfo null sets nothing, so the task fails below.
                if (null != groupName
                    && !groupName.equals(teamInfo.mTeamName)
                    ) {
                    needCommmit = true;
                }
                if (null != groupExtraInfo
                    && !groupExtraInfo.equals(teamInfo.mExInfo)) {
                    needCommmit = true;
                }

                // Failing here avoids a server round trip when every supplied value already
                // matches the cache.
                if (!needCommmit) {
                    failWithMessage("nothing to commit");
                    break;
                }

                TeamSetInfoCmd teamInfoCmd = new TeamSetInfoCmd();

                teamInfoCmd.teamID = teamId;

                // Both fields are assigned as they are, so a null or unchanged one goes into the
                // command alongside the changed one.
                teamInfoCmd.teamName = groupName;
                teamInfoCmd.exInfo = groupExtraInfo;

                teamInfoCmd.onCommonFailedListener = new GroupInfoUpdateFailureListener(this);
                teamInfoCmd.onRecvEndListener = new GroupInfoUpdateSuccessListener(this);

                teamInfoCmd.scheduleTimeout();
                break;
            }
            // Runs only after the server accepts the edit, so the team message follows a committed
            // change.
            case 2: {
                SendTeamMsgRequest sendTeamMsgReq = new SendTeamMsgRequest();

                sendTeamMsgReq.msgType = IMTeamMsg.TeamMsgType.IMSDKGroupInfoUpdate;
                sendTeamMsgReq.teamId = teamId;

                sendTeamMsgReq.onCommonFailedListener = new TeamRemoveFailCallback(this);
                sendTeamMsgReq.onRecvEndListener = new TeamRemoveEndCallback(this);

                sendTeamMsgReq.scheduleTimeout();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onFailed(String message) {
    }

    @Override
    public final void validate() {
        if (!IMParamJudge.isGroupIDLegal(groupId)) {
            failWithMessage(IMParamJudge.getLastError());
        } else if (null == groupName
                   && null == groupExtraInfo) {
            failWithSdkError();
        } else {
            // getUnsecretLongValue turns the string id into the team id; a result of 0 fails the
            // task.
            teamId = DTTool.getUnsecretLongValue(groupId);

            if (0 == teamId) {
                failWithSdkError();
            }
        }
    }

    public final void onTimeout() {
    }

    @Override
    public final void onDone() {
    }
}
