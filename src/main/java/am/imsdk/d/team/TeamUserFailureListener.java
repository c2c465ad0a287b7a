/*
 * Reports any failure of TeamInviteTask's step 2 custom-id request as a network error; the code
 * parameter, named errRes here, and the reply are ignored.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class TeamUserFailureListener implements Command.FailureListener {
    private TeamInviteTask owner;

    TeamUserFailureListener(TeamInviteTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onCommonFailed(Command.CommonFailure failType, long errRes, JSONObject res) {
        owner.onNetworkError(failType);
    }
}
