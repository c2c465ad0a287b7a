/*
 * Runnable that reports that a command got no reply, through its FailureListener with NoRecv and
 * code 0 if set, otherwise through onNoRecv. It logs and drops the report when the command's
 * sender UID differs from the connection's uid.
 */
package app.im.socket;

import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

final class NoRecvErrorTask implements Runnable {
    private SocketConnection connection;
    private final Command command;

    NoRecvErrorTask(SocketConnection connection, Command newCommand) {
        this.connection = connection;
        this.command = newCommand;
    }

    public final void run() {
        DTLog.d("DTSocket NoRecv1:" + this.command.getClass().getSimpleName());
        if (this.command.getSenderUID() != this.connection.uid) {
            DTLog.e("cmd.getSenderUID() != mUID，mUID=" + this.connection.uid);
            return;
        }
        if (this.command.onCommonFailedListener != null) {
            try {
                // The JSON passed is an empty object, not null.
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
