/*
 * Loads a group's team info and the custom ids of its members. Step 1 sends TeamGetInfoCmd and
 * TeamGetMembersCmd together; the info reply stores the record and sets infoFetched, while the
 * members reply stores the uids and runs step 2, which fetches the custom ids the user cache
 * lacks. The infoFetched and membersFetched flags let the side that completes second call finish.
 */
package am.imsdk.d.team;

import am.imsdk.action.BaseAction;
import am.imsdk.command2.TeamGetInfoCmd;
import am.imsdk.command2.TeamGetMembersCmd;
import am.imsdk.user.request.GetUserInfoRequest;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTTool;

import java.util.Iterator;

public final class TeamInviteTask extends BaseAction {
    public String groupId = "";

    /**
     * Package-visible so the listeners read the same decoded id; validate rejects values of zero
     * or less.
     */
    long teamId;

    /**
     * Set only by TeamInfoFetchedListener, after its type check passes.
     */
    boolean infoFetched = false;
    /**
     * Set in step 2 when no fetch is needed, or by TeamUserFetchedListener after the fetch.
     */
    boolean membersFetched = false;

    public TeamInviteTask() {
        stepCount = 2;
    }

    @Override
    public final void executeStep(int step) {
        switch (step) {
            case 1: {
                // Both requests are scheduled before either reply arrives, so the two replies can
                // come back in either order.
                TeamGetInfoCmd teamInfoTask = new TeamGetInfoCmd();
                teamInfoTask.onCommonFailedListener = new TeamInviteFailureListener(this);
                teamInfoTask.onRecvEndListener = new TeamInfoFetchedListener(this);
                teamInfoTask.addTeamID(teamId);
                teamInfoTask.scheduleTimeout();

                TeamGetMembersCmd teamUidsTask = new TeamGetMembersCmd();
                teamUidsTask.onCommonFailedListener = new TeamMembersFailureListener(this);
                teamUidsTask.onRecvEndListener = new TeamMembersFetchedListener(this);
                teamUidsTask.teamID = teamId;
                teamUidsTask.scheduleTimeout();
                break;
            }
            case 2: {
                IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(teamId);

                // Checks the team type if the info has already arrived; otherwise
                // TeamInfoFetchedListener checks it when the info arrives.
                if (infoFetched) {
                    if (teamInfo.mTeamType != IMPrivateTeamInfo.TeamType.Group) {
                        failWithSdkError();
                        break;
                    }
                }

                // No members means nothing to fetch, so the member side is done at once.
                if (0 == teamInfo.getUIDList().size()) {
                    membersFetched = true;

                    if (infoFetched) {
                        finish();
                    }
                    break;
                }

                GetUserInfoRequest getUserInfoTask = new GetUserInfoRequest();

                boolean needFetch = false;

                Iterator it = teamInfo.getUIDList().iterator();

                while (it.hasNext()) {
                    long uid = (long) it.next();

                    // An empty custom id marks a uid the user cache has not resolved; only those
                    // are requested.
                    if (0 == IMUsersMgr.getInstance().getCustomUserID(uid).length()) {
                        getUserInfoTask.addUID(uid);
                        needFetch = true;
                    }
                }

                // Example: every member already has a custom id, so the request is dropped and
                // membersFetched is set; finish runs now if the info reply came first, otherwise
                // later from TeamInfoFetchedListener.
                if (!needFetch) {
                    membersFetched = true;

                    if (infoFetched) {
                        finish();
                    }
                    break;
                }

                // TeamUserFetchedListener sets membersFetched when this request succeeds.
                getUserInfoTask.addProperty("cid");
                getUserInfoTask.onCommonFailedListener = new TeamUserFailureListener(this);
                getUserInfoTask.onRecvEndListener = new TeamUserFetchedListener(this);
                getUserInfoTask.scheduleTimeout();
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

            // Uses <= 0 where the other tasks check only for 0, so a negative decoded id is
            // rejected too.
            if (teamId <= 0) {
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
