/*
 * Runnable that hands one server push to its PushCommand: it logs the command class and the raw
 * JSON text, then calls onRecv with the parsed object; a JSONException from onRecv is logged with
 * its message.
 */
package app.im.socket;

import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

final class PushRecvTask implements Runnable {
    private SocketConnection connection;
    private final PushCommand command;
    private final String jsonStr;
    private final JSONObject json;

    PushRecvTask(SocketConnection connection, PushCommand cmdPush, String jsonStr, JSONObject jsonObject) {
        this.command = cmdPush;
        this.jsonStr = jsonStr;
        this.json = jsonObject;
    }

    public final void run() {
        DTLog.d("OnRecv Push:" + this.command.getClass().getSimpleName());
        DTLog.d("OnRecv Push:" + this.jsonStr);
        try {
            this.command.onRecv(this.json);
        } catch (JSONException e) {
            e.printStackTrace();
            DTLog.e(new StringBuilder(String.valueOf(e.getMessage())).append(" cmdPush.onRecv error!").toString());
        }
    }
}
