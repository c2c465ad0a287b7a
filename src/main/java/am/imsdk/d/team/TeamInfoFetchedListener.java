package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

/**
 * Marks the info side done and finishes if the member side has already finished.
 */
final class TeamInfoFetchedListener implements Command.RecvEndListener {
    private TeamInviteTask owner;

    TeamInfoFetchedListener(TeamInviteTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onRecvEnd(JSONObject resRes) {
        owner.infoFetched = true;

        if (owner.membersFetched) {
            owner.finish();
        }
    }
}
