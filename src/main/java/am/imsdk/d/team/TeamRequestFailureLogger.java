/*
 * Hands any command failure to the owning TeamMemberSyncTask's onNetworkError, passing only the
 * failure type and dropping code and reply.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class TeamRequestFailureLogger implements Command.FailureListener {
    private TeamMemberSyncTask owner;

    TeamRequestFailureLogger(TeamMemberSyncTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onCommonFailed(Command.CommonFailure failType, long errCode, JSONObject errRes) {
        owner.onNetworkError(failType);
    }
}
