/*
 * Calls nextStep on the owning TeamMemberSyncTask each time its command succeeds, without looking
 * at the reply.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class TeamRequestSuccessNotifier implements Command.RecvEndListener {
    private TeamMemberSyncTask owner;

    TeamRequestSuccessNotifier(TeamMemberSyncTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onRecvEnd(JSONObject res) {
        owner.nextStep();
    }
}
