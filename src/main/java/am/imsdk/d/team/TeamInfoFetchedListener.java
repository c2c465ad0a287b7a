package am.imsdk.d.team;

import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import app.im.socket.Command;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the team info (TeamGetInfoCmd keeps nothing itself), marks the info side done and
 * finishes if the member side has already finished.
 */
final class TeamInfoFetchedListener implements Command.RecvEndListener {
    private TeamInviteTask owner;

    TeamInfoFetchedListener(TeamInviteTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onRecvEnd(JSONObject resRes) throws JSONException {
        JSONArray infoList = resRes.getJSONArray("teaminfolist");
        if (infoList.length() == 1) {
            IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(owner.teamId);
            teamInfo.parseServerData(infoList.getJSONObject(0));
            teamInfo.saveFile();
        }
        // The members reply may have run step 2 before this reply, so the type is checked here.
        if (IMTeamsMgr.getInstance().getTeamInfo(owner.teamId).mTeamType != IMPrivateTeamInfo.TeamType.Group) {
            owner.failWithSdkError();
            return;
        }
        owner.infoFetched = true;

        if (owner.membersFetched) {
            owner.finish();
        }
    }
}
