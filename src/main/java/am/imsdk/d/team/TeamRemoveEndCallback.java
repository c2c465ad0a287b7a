package am.imsdk.d.team;

import app.im.socket.RecvEndListener;

import org.json.JSONObject;

/**
 * Moves the team-remove task to its next step once the server reply ends.
 */
final class TeamRemoveEndCallback implements RecvEndListener {

    private TeamRemoveTask task;

    TeamRemoveEndCallback(TeamRemoveTask task) {
        this.task = task;
    }

    @Override
    public void onRecvEnd(JSONObject params) {
        task.nextStep();
    }
}
