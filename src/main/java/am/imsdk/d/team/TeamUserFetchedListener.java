/*
 * Marks the member side of TeamInviteTask done once custom ids arrive, and finishes the task only
 * if the team info reply has already been handled.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class TeamUserFetchedListener implements Command.RecvEndListener {
    private TeamInviteTask owner;

    TeamUserFetchedListener(TeamInviteTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onRecvEnd(JSONObject response) {
        owner.membersFetched = true;

        if (owner.infoFetched) {
            owner.finish();
        }
    }
}
