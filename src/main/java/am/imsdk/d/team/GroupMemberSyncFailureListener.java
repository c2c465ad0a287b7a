/*
 * Reports any failure of GroupMemberSync's step 1 TeamGetMembersCmd to the task as a network
 * error; the error code and reply are ignored.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class GroupMemberSyncFailureListener implements Command.FailureListener {
    private GroupMemberSync owner;

    GroupMemberSyncFailureListener(GroupMemberSync owner) {
        this.owner = owner;
    }

    @Override
    public final void onCommonFailed(Command.CommonFailure failType, long errCode, JSONObject errRes) {
        owner.onNetworkError(failType);
    }
}
