/*
 * Routes a failed group-create command back to its GroupCreateTask, logging the receive-error case
 * with code 5 before passing type, code and reply on to onServerError.
 */
package am.imsdk.d.team;

import am.imsdk.t.DTLog;

import app.im.socket.Command;

import org.json.JSONObject;

final class GroupCreateFailureListener implements Command.FailureListener {
    private GroupCreateTask owner;

    GroupCreateFailureListener(GroupCreateTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onCommonFailed(Command.CommonFailure failType, long errCode, JSONObject res) {
        if (failType == Command.CommonFailure.RecvError && errCode == 5) {
            DTLog.e("errorCode == 5");
        }
        owner.onServerError(failType, errCode, res);
    }
}
