/*
 * Sets memberDone on success and advances the TeamMemberSyncTask only when noticeDone is already
 * true; otherwise the listener that sets noticeDone calls nextStep later.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class TeamRequestSuccessWithFlag implements Command.RecvEndListener {
    private TeamMemberSyncTask owner;

    TeamRequestSuccessWithFlag(TeamMemberSyncTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onRecvEnd(JSONObject resJson) {
        owner.memberDone = true;
        if (owner.noticeDone) {
            owner.nextStep();
        }
    }
}
