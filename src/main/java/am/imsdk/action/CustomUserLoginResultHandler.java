/*
 * Hands the server reply to a one-key register request to its LoginManager. The JSON becomes
 * cmdResult, which onDone parses after finish. Replies for a replaced or finished manager are
 * ignored.
 */
package am.imsdk.action;

import app.im.socket.Command;

import org.json.JSONObject;

final class CustomUserLoginResultHandler implements Command.RecvEndListener {
    private LoginManager loginManager = null;

    CustomUserLoginResultHandler(LoginManager a_loginManager) {
        this.loginManager = a_loginManager;
    }

    @Override
    public final void onRecvEnd(JSONObject cmd_json_object) {
        if (LoginManager.getInstance() == this.loginManager) {
            if (!this.loginManager.isOver()) {
                this.loginManager.cmdResult = cmd_json_object;
                this.loginManager.finish();
            }
        }
    }
}
