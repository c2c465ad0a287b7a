/*
 * Reports any failure of TeamInviteTask's TeamGetMembersCmd as a network error; the code and reply
 * are ignored.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class TeamMembersFailureListener implements Command.FailureListener {
    private TeamInviteTask owner;

    TeamMembersFailureListener(TeamInviteTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onCommonFailed(Command.CommonFailure failType, long errCode, JSONObject errRes) {
        owner.onNetworkError(failType);
    }
}
