/*
 * Runnable that reports SendFailed for a command, through its FailureListener with code 0 and an
 * empty JSON object if set, otherwise through onSendFailed. Unlike FinalCommandTask it makes no
 * UID check and schedules no reconnect.
 */
package app.im.socket;

import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

final class SendFailTask implements Runnable {
    private SocketConnection connection;
    private final Command command;

    SendFailTask(SocketConnection connection, Command newCommand) {
        this.command = newCommand;
    }

    public final void run() {
        if (this.command.onCommonFailedListener != null) {
            try {
                this.command.onCommonFailedListener.onCommonFailed(Command.CommonFailure.SendFailed, 0, new JSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
                DTLog.e("cmd.mOnCommonFailedListener.onCommonFailed error!");
            }
        } else {
            this.command.onSendFailed();
        }
    }
}
