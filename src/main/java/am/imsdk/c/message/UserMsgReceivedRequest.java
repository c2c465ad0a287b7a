/*
 * Acknowledges receipt of a user message by sending msgId and uid under the keys msgid and uid.
 * Server errors are logged, and the other outcomes of the send are ignored.
 */
package am.imsdk.c.message;

import am.imsdk.command.CommandType;
import am.imsdk.t.DTLog;

import app.im.socket.Command;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserMsgReceivedRequest extends Command
{
    public long uid;
    public long msgId;

    public UserMsgReceivedRequest()
    {
        this.cmdTypeValue = CommandType.IM_CMD_IM_USER_MSG_RECEIVED.getValue();
    }

    @Override
    public final void initSendJsonObject() throws JSONException
    {
        // msgId is checked before uid, so when both are 0 only the msgId error is logged. Either
        // being 0 only logs an error and leaves the body without any keys.
        if(this.msgId==0)
        {
            DTLog.e("mMsgID == 0");
        }
        else if(this.uid==0)
        {
            DTLog.e("mFromUID == 0");
        }
        else
        {
            this.sendJsonObject.put("msgid", this.msgId);
            this.sendJsonObject.put("uid", this.uid);
        }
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
