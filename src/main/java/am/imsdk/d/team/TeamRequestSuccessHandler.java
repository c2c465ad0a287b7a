/*
 * Advances its TeamMemberSyncTask with nextStep whenever the command it listens to succeeds; the
 * reply JSON is not read.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class TeamRequestSuccessHandler implements Command.RecvEndListener {
    private TeamMemberSyncTask owner;

    TeamRequestSuccessHandler(TeamMemberSyncTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onRecvEnd(JSONObject resJson) {
        owner.nextStep();
    }
}
