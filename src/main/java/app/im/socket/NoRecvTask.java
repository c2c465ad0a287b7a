/*
 * Runnable that reports NoRecv for a command, through its FailureListener with code 0 and an empty
 * JSON object if set, otherwise through onNoRecv; unlike NoRecvErrorTask it makes no UID check.
 */
package app.im.socket;

import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

final class NoRecvTask implements Runnable {
    private SocketConnection connection;
    private final Command command;

    NoRecvTask(SocketConnection connection, Command newCommand) {
        this.command = newCommand;
    }

    public final void run() {
        if (this.command.onCommonFailedListener != null) {
            try {
                this.command.onCommonFailedListener.onCommonFailed(Command.CommonFailure.NoRecv, 0, new JSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
                DTLog.e("cmd.mOnCommonFailedListener.onCommonFailed error!");
            }
        } else {
            this.command.onNoRecv();
        }
    }
}
