/*
 * On a command failure, passes the failure kind to the held BaseAction's onNetworkError and
 * ignores the reference number and response body.
 */
package am.imsdk.d.team;

import am.imsdk.action.BaseAction;
import app.im.socket.Command.CommonFailure;
import app.im.socket.Command.FailureListener;

import org.json.JSONObject;

final class TeamRemoveFailCallback implements FailureListener {

    private BaseAction task;

    TeamRemoveFailCallback(BaseAction task) {
        this.task = task;
    }

    @Override
    public void onCommonFailed(CommonFailure failure, long ref, JSONObject response) {
        task.onNetworkError(failure);
    }
}
