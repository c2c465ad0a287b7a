/*
 * Turns a failed uid login request from one-key login into a failure reason for its LoginManager.
 * When the failure was not a server reply, it reconnects the socket instead. It acts only while
 * that manager is the current instance and not over.
 */
package am.imsdk.action;

import app.im.socket.Command;
import am.imsdk.command.CommandFactory;

import org.json.JSONObject;

final class UidLoginErrorHandler implements Command.FailureListener {
    private LoginManager loginManager = null;

    UidLoginErrorHandler(LoginManager a_loginManager) {
        this.loginManager = a_loginManager;
    }

    @Override
    public final void onCommonFailed(Command.CommonFailure failType, long error_code,
            JSONObject cmd_json_object_error) {
        if (LoginManager.getInstance() == this.loginManager) {
            if (!this.loginManager.isOver()) {
                if (failType == Command.CommonFailure.RecvError) {
                    // error code 100: wrong password
                    if (100L == error_code) {
                        this.loginManager.failWithMessage("Wrong Password");
                    } else {
                        // With no error body, the reason is built from the code; for example, code
                        // 7 gives "Error code:7".
                        this.loginManager.failWithMessage(
                                cmd_json_object_error != null ? cmd_json_object_error.toString()
                                        : "Error code:" + error_code);
                    }
                } else {
                    // The login stays pending; SocketUpdateObserver fails it with a network error
                    // if the socket reconnects past step 1.
                    CommandFactory.getInstance().reconnect();
                }
            }
        }
    }
}
