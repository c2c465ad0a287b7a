/*
 * Passes any command failure to its TeamMemberSyncTask as a network error through onNetworkError,
 * ignoring the error code and reply JSON.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class TeamRequestFailureHandler implements Command.FailureListener {
    private TeamMemberSyncTask owner;

    TeamRequestFailureHandler(TeamMemberSyncTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onCommonFailed(Command.CommonFailure failureType, long errorCode, JSONObject resErrJson) {
        owner.onNetworkError(failureType);
    }
}
