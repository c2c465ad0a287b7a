/*
 * Acknowledges a system message by sending the ID in systemMsgId under the key systemmsgid;
 * SystemMsgPushHandler copies that ID from the pushed message. Send failures, a missing reply and
 * the reply body are all ignored, and only a server error is logged.
 */
package am.imsdk.c.message;

import am.imsdk.command.CommandType;
import am.imsdk.t.DTLog;

import app.im.socket.Command;

import org.json.JSONException;
import org.json.JSONObject;

public final class SystemMsgReceivedRequest extends Command
{
    public long systemMsgId;
    public SystemMsgReceivedRequest()
    {
        this.cmdTypeValue = CommandType.IM_CMD_IM_SYSTEM_MSG_RECEIVED.getValue();


    }
    @Override
    public final void initSendJsonObject() throws JSONException
    {
        this.sendJsonObject.put("systemmsgid", this.systemMsgId);
    }

    @Override
    public final void onSendFailed() {}
    @Override
    public final void onRecvError(long errorCode, JSONObject errorJsonObject) {
        DTLog.e("onRecvError errorCode="+errorCode+" errorJsonObject="+errorJsonObject);
    }
    @Override
    public final void onNoRecv() {}
    @Override
    public final void onRecv(JSONObject bodyJsonObject){}
}
