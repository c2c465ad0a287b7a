/*
 * Reports any failure of the group-quit team message from GroupQuitTask step 2 as a network error,
 * ignoring code and reply.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class GroupQuitFailureListener implements Command.FailureListener {
    private GroupQuitTask owner;

    GroupQuitFailureListener(GroupQuitTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onCommonFailed(Command.CommonFailure failType, long errorCode, JSONObject resErrJson) {
        owner.onNetworkError(failType);
    }
}
