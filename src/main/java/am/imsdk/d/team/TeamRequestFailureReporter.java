/*
 * Forwards any command failure to the TeamMemberSyncTask's onNetworkError with only its failure
 * type; the code and reply are discarded.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class TeamRequestFailureReporter implements Command.FailureListener {
    private TeamMemberSyncTask owner;

    TeamRequestFailureReporter(TeamMemberSyncTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onCommonFailed(Command.CommonFailure failType, long errCode, JSONObject res) {
        owner.onNetworkError(failType);
    }
}
