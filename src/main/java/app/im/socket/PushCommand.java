/*
 * Command base for server pushes: the sending and failure hooks are final no-ops, and subclasses
 * override only onRecv, which PushRecvTask calls.
 */
package app.im.socket;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushCommand extends Command {
    @Override
    public final void onRecvError(long errorCode, JSONObject json) {
    }

    @Override
    public void onRecv(JSONObject json) throws JSONException {
    }

    @Override
    public final void initSendJsonObject() {
    }

    @Override
    public final void onSendFailed() {
    }

    @Override
    public final void onNoRecv() {
    }
}
