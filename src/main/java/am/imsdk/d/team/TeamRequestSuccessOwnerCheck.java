/*
 * On success, advances the TeamMemberSyncTask at once when its userId is the current user's uid.
 * Otherwise it sets noticeDone and advances only if memberDone is already set, leaving the later
 * advance to the listener that sets memberDone.
 */
package am.imsdk.d.team;

import am.imsdk.model.IMPrivateMyself;

import app.im.socket.Command;

import org.json.JSONObject;

final class TeamRequestSuccessOwnerCheck implements Command.RecvEndListener {
    private TeamMemberSyncTask owner;

    TeamRequestSuccessOwnerCheck(TeamMemberSyncTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onRecvEnd(JSONObject resJson) {
        if (owner.userId == IMPrivateMyself.getInstance().getUID()) {
            owner.nextStep();
        } else {
            owner.noticeDone = true;
            if (owner.memberDone) {
                owner.nextStep();
            }
        }
    }
}
