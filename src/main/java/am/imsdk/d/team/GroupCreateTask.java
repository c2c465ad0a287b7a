/*
 * Creates a group on the server through a one-step action. validate rejects an illegal groupName,
 * and step 1 sends a TeamCreateCmd of type Group whose listeners report back to this task. A
 * single static instance is held from createInstance until onFailed or onDone clears it.
 */
package am.imsdk.d.team;

import am.imsdk.action.BaseAction;
import am.imsdk.command2.TeamCreateCmd;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.t.DTLog;

public final class GroupCreateTask extends BaseAction {
    public long teamId;
    public String groupName = "";

    private static GroupCreateTask instance;

    public static GroupCreateTask getInstance() {
        return instance;
    }

    /**
     * Only a null instance is replaced; otherwise an error is logged and the existing instance is
     * kept.
     */
    public static void createInstance() {
        if (instance != null) {
            DTLog.e("sSingleton != null");
            return;
        }

        synchronized (GroupCreateTask.class) {
            instance = new GroupCreateTask();
        }
    }

    private GroupCreateTask() {
        // Only step 1 exists, and the success listener ends the task with finish rather than
        // advancing.
        stepCount = 1;
    }

    @Override
    public final void executeStep(int step) {
        switch (step) {
            case 1: {
                TeamCreateCmd cmd = new TeamCreateCmd();
                cmd.onCommonFailedListener = new GroupCreateFailureListener(this);
                cmd.onRecvEndListener = new GroupCreateSuccessListener(this);
                cmd.teamType = IMPrivateTeamInfo.TeamType.Group;
                cmd.teamName = groupName;
                cmd.scheduleTimeout();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onFailed(String message) {
        // Clearing the static instance before the base handler runs lets createInstance build a
        // new task afterwards.
        instance = null;
        super.onFailed(message);
    }

    @Override
    public final void validate() {
        if (!IMParamJudge.isGroupNameLegal(groupName)) {
            failWithSdkError();
        }
    }

    @Override
    public final void onDone() {
        instance = null;
        super.onDone();
    }
}
