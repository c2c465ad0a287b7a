/*
 * Advances the action one step when the base info response arrives, unless the action has already
 * finished or failed.
 */
package am.imsdk.action;

import app.im.socket.Command;

import org.json.JSONObject;

final class BaseInfoSuccessListener implements Command.RecvEndListener {

    private BaseAction action;

    BaseInfoSuccessListener(BaseAction action) {

		this.action = action;
    }

    @Override
    public final void onRecvEnd(JSONObject serverJson) {

		if (!this.action.isOver()) {

		    this.action.nextStep();
		}
    }
}
