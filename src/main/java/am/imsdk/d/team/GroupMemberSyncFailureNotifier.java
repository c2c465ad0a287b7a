/*
 * Reports any failure of GroupMemberSync's step 2 user-info request to the task as a network
 * error; the error code and reply are ignored.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class GroupMemberSyncFailureNotifier implements Command.FailureListener {
    private GroupMemberSync owner;

    GroupMemberSyncFailureNotifier(GroupMemberSync owner) {
        this.owner = owner;
    }

    @Override
    public final void onCommonFailed(Command.CommonFailure failType, long errorCode, JSONObject resErrJson) {
        owner.onNetworkError(failType);
    }
}
