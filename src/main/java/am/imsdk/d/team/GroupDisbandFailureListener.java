/*
 * Reports any failure of the TeamDeleteCmd sent in GroupDeleteTask step 2 to the task as a network
 * error; the error code and reply are not used.
 */
package am.imsdk.d.team;

import app.im.socket.Command;

import org.json.JSONObject;

final class GroupDisbandFailureListener implements Command.FailureListener {
    private GroupDeleteTask owner;

    GroupDisbandFailureListener(GroupDeleteTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onCommonFailed(Command.CommonFailure failType, long errCode, JSONObject resRes) {
        owner.onNetworkError(failType);
    }
}
