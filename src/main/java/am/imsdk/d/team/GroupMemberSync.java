/*
 * Refreshes a group's member list from the server. validate converts groupId into teamId, and step
 * 1 sends TeamGetMembersCmd, whose success listener fills memberUids. Step 2 requests custom ids
 * only for members the user cache lacks, or advances at once if none are missing. onDone replaces
 * the cached team record's member list with memberUids, saves it and posts a GroupMemberUpdated
 * notification for the team.
 */
package am.imsdk.d.team;

import am.imsdk.action.BaseAction;
import am.imsdk.command2.TeamGetMembersCmd;
import am.imsdk.user.request.GetUserInfoRequest;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.t.DTTool;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Updates the group's memberlist
 */
public final class GroupMemberSync extends BaseAction {
    public String groupId;

    private long teamId;
    /**
     * Filled by GroupMemberSyncSuccessListener with boxed Long uids, cleared before each refill,
     * and read by step 2 and onDone.
     */
    ArrayList memberUids = new ArrayList();

    public GroupMemberSync() {
        stepCount = 2;
    }

    @Override
    public final void executeStep(int step) {
        switch (step) {
            case 1: {
                TeamGetMembersCmd getMembersCmd = new TeamGetMembersCmd();
                getMembersCmd.teamID = teamId;
                getMembersCmd.onCommonFailedListener = new GroupMemberSyncFailureListener(this);
                getMembersCmd.onRecvEndListener = new GroupMemberSyncSuccessListener(this);
                getMembersCmd.scheduleTimeout();
                break;
            }
            case 2: {
                GetUserInfoRequest getUserInfo = new GetUserInfoRequest();

                boolean needFetch = false;

                Iterator it = memberUids.iterator();

                while (it.hasNext()) {
                    long uid = (long) it.next();

                    // An empty custom id counts as not cached; for example, with members 7 and 9
                    // where only 9 has a custom id, only 7 is added to the request.
                    if (IMUsersMgr.getInstance().getCustomUserID(uid).length() <= 0) {
                        needFetch = true;
                        getUserInfo.addUID(uid);
                    }
                }

                // With nothing to fetch, the request built above is dropped without being
                // scheduled.
                if (!needFetch) {
                    nextStep();
                } else {
                    // Only the cid property is requested, the value the check above looks for.
                    getUserInfo.addProperty("cid");
                    getUserInfo.onCommonFailedListener = new GroupMemberSyncFailureNotifier(this);
                    getUserInfo.onRecvEndListener = new GroupMemberSyncSuccessNotifier(this);
                    getUserInfo.scheduleTimeout();
                }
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
        // Reads memberUids as left by step 1, so the saved list is the latest members reply.
        IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(teamId);

        teamInfo.clear();
        teamInfo.setUIDList(memberUids);
        teamInfo.saveFile();

        // The notification name carries the numeric team id, e.g. GroupMemberUpdated:42 for team
        // 42.
        DTNotificationCenter.getInstance().postNotification("GroupMemberUpdated:" + teamId);
    }
}
