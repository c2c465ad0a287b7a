/*
 * Advances the held BaseAction to its next step when a command reply arrives, ignoring the reply
 * body.
 */
package am.imsdk.d.team;

import am.imsdk.action.BaseAction;
import app.im.socket.Command.RecvEndListener;

import org.json.JSONObject;

final class TeamRemoveEndCallback implements RecvEndListener {

    private BaseAction task;

    TeamRemoveEndCallback(BaseAction task) {
        this.task = task;
    }

    @Override
    public void onRecvEnd(JSONObject params) {
        task.nextStep();
    }
}
