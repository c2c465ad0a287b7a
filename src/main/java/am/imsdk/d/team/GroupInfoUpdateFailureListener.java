/*
 * Reports any failure of the TeamSetInfoCmd sent in GroupInfoUpdateTask step 1 to the task as a
 * network error, discarding the error code and reply.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class GroupInfoUpdateFailureListener implements Command.FailureListener {
    private GroupInfoUpdateTask owner;

    GroupInfoUpdateFailureListener(GroupInfoUpdateTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onCommonFailed(Command.CommonFailure failType, long errCode, JSONObject res) {
        owner.onNetworkError(failType);
    }
}
