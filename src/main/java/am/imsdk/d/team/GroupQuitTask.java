/*
 * Leaves a group in two steps. Step 1 sends TeamRemoveMemberCmd for the uid from getOwnerUid, and
 * its success listener starts step 2, which sends a group-quit team message to the same team.
 * validate decodes groupId into teamId and fails on an illegal id or a zero result.
 */
package am.imsdk.d.team;

import am.imsdk.action.BaseAction;
import am.imsdk.c.message.SendTeamMsgRequest;
import am.imsdk.command2.TeamRemoveMemberCmd;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTTool;

public final class GroupQuitTask extends BaseAction {
    private long teamId;

    /**
     * validate checks this string before decoding it into teamId.
     */
    private String groupId = "";

    public GroupQuitTask() {
        stepCount = 2;
    }

    @Override
    public final void executeStep(int step) {
        switch (step) {
            case 1: {
                TeamRemoveMemberCmd teamRemoveMemberCmd = new TeamRemoveMemberCmd();

                teamRemoveMemberCmd.onCommonFailedListener = new GroupLeaveFailureListener(this);
                teamRemoveMemberCmd.onRecvEndListener = new GroupLeaveSuccessListener(this);

                teamRemoveMemberCmd.teamID = teamId;
                teamRemoveMemberCmd.uid = getOwnerUid();

                teamRemoveMemberCmd.scheduleTimeout();
                break;
            }
            // The quit message is sent only after the server has accepted the member removal.
            case 2: {
                SendTeamMsgRequest teamMsgTask = new SendTeamMsgRequest();

                teamMsgTask.onCommonFailedListener = new GroupQuitFailureListener(this);
                teamMsgTask.onRecvEndListener = new GroupQuitSuccessListener(this);

                teamMsgTask.msgType = IMTeamMsg.TeamMsgType.IMSDKGroupQuit;
                teamMsgTask.teamId = teamId;

                teamMsgTask.scheduleTimeout();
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
            failWithSdkError();
        } else {
            // teamId is set only when groupId is legal, and both steps read it.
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
