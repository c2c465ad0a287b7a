package am.imsdk.d.team;

import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import app.im.socket.Command;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts the member uids into the local cache (TeamGetMembersCmd keeps nothing itself), then runs
 * step 2, which reads the member list from there.
 */
final class TeamMembersFetchedListener implements Command.RecvEndListener {
    private TeamInviteTask owner;

    TeamMembersFetchedListener(TeamInviteTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onRecvEnd(JSONObject response) throws JSONException {
        JSONArray members = response.getJSONArray("members");
        ArrayList uids = new ArrayList();
        for (int i = 0; i < members.length(); i++) {
            uids.add(Long.valueOf(members.getLong(i)));
        }
        IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(owner.teamId);
        teamInfo.setUIDList(uids);
        teamInfo.saveFile();
        owner.nextStep();
    }
}
