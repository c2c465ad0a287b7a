package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

/**
 * Runs step 2, which reads the member list from the local cache.
 */
final class TeamMembersFetchedListener implements Command.RecvEndListener {
    private TeamInviteTask owner;

    TeamMembersFetchedListener(TeamInviteTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onRecvEnd(JSONObject response) {
        owner.nextStep();
    }
}
