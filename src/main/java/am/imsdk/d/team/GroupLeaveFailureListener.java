/*
 * Reports any failure of the remove-member command sent in GroupQuitTask step 1 to the task as a
 * network error, ignoring code and reply.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class GroupLeaveFailureListener implements Command.FailureListener {
    private GroupQuitTask owner;

    GroupLeaveFailureListener(GroupQuitTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onCommonFailed(Command.CommonFailure failType, long errCode, JSONObject content) {
        owner.onNetworkError(failType);
    }
}
