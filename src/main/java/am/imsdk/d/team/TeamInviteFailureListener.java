/*
 * Reports any failure of TeamInviteTask's TeamGetInfoCmd as a network error; the code and reply
 * are ignored.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class TeamInviteFailureListener implements Command.FailureListener {
    private TeamInviteTask owner;

    TeamInviteFailureListener(TeamInviteTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onCommonFailed(Command.CommonFailure failType, long errCode, JSONObject res) {
        owner.onNetworkError(failType);
    }
}
