package am.imsdk.d.team;

import app.im.socket.CommonFailure;
import app.im.socket.FailureListener;

import org.json.JSONObject;

/**
 * Routes a failed team-remove request to the task, passing on the failure category; the ref and
 * response are dropped.
 */
final class TeamRemoveFailCallback implements FailureListener {

    private TeamRemoveTask task;

    TeamRemoveFailCallback(TeamRemoveTask task) {
        this.task = task;
    }

    @Override
    public void onCommonFailed(CommonFailure failure, long ref, JSONObject response) {
        task.failWithCommonFailure(failure);
    }
}
