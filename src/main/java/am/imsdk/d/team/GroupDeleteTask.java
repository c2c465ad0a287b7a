/*
 * Deletes a group in two steps. Step 1 checks the cached member list: a group whose only member is
 * the current user goes straight on, while a larger group first gets a group-deleted team message
 * whose acknowledgement advances the task. Step 2 sends TeamDeleteCmd, and its listeners advance
 * or fail the task. validate requires a positive groupId and loaded group info.
 */
package am.imsdk.d.team;

import am.imsdk.action.BaseAction;
import am.imsdk.c.message.SendTeamMsgRequest;
import am.imsdk.command2.TeamDeleteCmd;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.teaminfo.IMTeamsMgr;

import imsdk.data.IMMyself;
import imsdk.data.group.IMGroupInfo;

public final class GroupDeleteTask extends BaseAction {
    public long groupId;

    public GroupDeleteTask() {
        stepCount = 2;
    }

    @Override
    public final void executeStep(int step) {
        switch (step) {
            case 1: {
                IMGroupInfo groupInfo = IMTeamsMgr.getInstance().getGroupInfo(groupId);

                if (0 >= groupInfo.getMemberList().size()) {
                    failWithSdkError();
                    break;
                }

                // A lone member must be the current user's own custom id; a one-member group whose
                // only member is another user fails with an SDK error.
                if (1 == groupInfo.getMemberList().size()) {
                    String onlyMemberCid = (String) groupInfo.getMemberList().get(0);

                    if (!IMParamJudge.isCustomUserIDLegal(onlyMemberCid)) {
                        failWithSdkError();
                        break;
                    }

                    if (!onlyMemberCid.equals(IMMyself.getCustomUserID())) {
                        failWithSdkError();
                        break;
                    }

                    nextStep();
                    break;
                }

                // With two or more members, the team is told of the deletion before it is removed,
                // and step 2 runs from this message's success listener.
                SendTeamMsgRequest teamMsgTask = new SendTeamMsgRequest();

                teamMsgTask.onCommonFailedListener = new GroupDeleteFailureListener(this);
                teamMsgTask.onRecvEndListener = new GroupDeleteSuccessListener(this);

                teamMsgTask.msgType = IMTeamMsg.TeamMsgType.IMSDKGroupDeleted;
                teamMsgTask.teamId = groupId;

                teamMsgTask.scheduleTimeout();
                break;
            }
            // Reached either directly from the one-member branch or after the team message is
            // acknowledged.
            case 2: {
                TeamDeleteCmd teamDelCmd = new TeamDeleteCmd();

                teamDelCmd.onCommonFailedListener = new GroupDisbandFailureListener(this);
                teamDelCmd.onRecvEndListener = new GroupDisbandSuccessListener(this);

                teamDelCmd.teamID = groupId;

                teamDelCmd.scheduleTimeout();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void validate() {
        if (groupId <= 0) {
            failWithSdkError();
            return;
        }

        // Step 1 reads the cached group info, so the task fails early if it has not been loaded.
        if (!IMPrivateMyself.getInstance().getGroupInfoInited()) {
            failWithSdkError();
        }
    }
}
