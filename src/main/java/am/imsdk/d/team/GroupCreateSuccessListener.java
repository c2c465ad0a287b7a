/*
 * Handles the server's reply to the group-create command. It stores the returned team id on the
 * owning task, then checks the cached team record and group record for that id before finishing
 * the task. Any failed check ends the task through failWithServerError instead of finish.
 */
package am.imsdk.d.team;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import app.im.socket.Command;

import imsdk.data.group.IMGroupInfo;

import org.json.JSONException;
import org.json.JSONObject;

final class GroupCreateSuccessListener implements Command.RecvEndListener {
    private GroupCreateTask owner;
    
    GroupCreateSuccessListener(GroupCreateTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onRecvEnd(JSONObject resJson) throws JSONException {
        // getLong throws JSONException when the reply has no teamid, so the exception leaves
        // onRecvEnd before any check below runs.
        owner.teamId = resJson.getLong("teamid");

        if (!IMParamJudge.isTeamIDLegal(owner.teamId)) {
            owner.failWithServerError();
            return;
        }

        IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(owner.teamId);

        // Each failed check below logs and fails the task with a server error.
        if (teamInfo.mTeamType != IMPrivateTeamInfo.TeamType.Group) {
            DTLog.e("teamInfo.mTeamType != TeamType.Group");
            owner.failWithServerError();
            return;
        }

        // For example, a reply whose team id passes isTeamIDLegal but whose cached record has no
        // uids fails here.
        if (teamInfo.getUIDList().size() == 0) {
            DTLog.e("teamInfo.getUIDList().size() == 0");
            owner.failWithServerError();
            return;
        }

        if (teamInfo.getUID() == 0) {
            DTLog.e("teamInfo.getUID() == 0");
            owner.failWithServerError();
            return;
        }

        // The notification is posted as soon as the team record passes its checks, even if the
        // group checks below then fail the task.
        DTNotificationCenter.getInstance().postNotification(
                "TeamUpdated:" + teamInfo.mTeamID);

        IMGroupInfo groupInfo = IMTeamsMgr.getInstance().getGroupInfo(owner.teamId);

        if (null == groupInfo) {
            DTLog.e("groupInfo == null");
            owner.failWithServerError();
            return;
        }

        if (groupInfo.getMemberList().size() == 0) {
            DTLog.e("groupInfo.getMemberList().size() == 0");
            owner.failWithServerError();
            return;
        }

        owner.finish();
    }
}
