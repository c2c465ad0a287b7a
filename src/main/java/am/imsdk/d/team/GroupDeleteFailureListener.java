/*
 * Forwards any failure of the group-deleted team message from GroupDeleteTask step 1 to the task
 * as a network error, ignoring code and reply.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class GroupDeleteFailureListener implements Command.FailureListener {
    private GroupDeleteTask owner;

    GroupDeleteFailureListener(GroupDeleteTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onCommonFailed(Command.CommonFailure failType, long errCode, JSONObject res) {
        owner.onNetworkError(failType);
    }
}
