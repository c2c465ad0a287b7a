/*
 * Sends any command failure on to its TeamMemberSyncTask as a network error; the error code and
 * reply JSON are not read.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class TeamRequestFailureNotifier implements Command.FailureListener {
    private TeamMemberSyncTask owner;

    TeamRequestFailureNotifier(TeamMemberSyncTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onCommonFailed(Command.CommonFailure failType, long errorCode, JSONObject resErrJson) {
        owner.onNetworkError(failType);
    }
}
