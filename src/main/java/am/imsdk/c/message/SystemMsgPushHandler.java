/*
 * Handles system messages pushed by the server. While the user is logged in, each pushed body is
 * parsed into an IMPrivateSystemMsg and checked against the current user's UID. A matching message
 * is broadcast as an "IMReceiveSystemText" notification carrying its text, and answered with a
 * SystemMsgReceivedRequest carrying its message ID.
 */
package am.imsdk.c.message;

import am.imsdk.command.CommandType;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.im.IMPrivateSystemMsg;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import app.im.socket.PushCommand;

import imsdk.data.IMMyself;

import org.json.JSONObject;

public final class SystemMsgPushHandler extends PushCommand
{
    public SystemMsgPushHandler()
    {
        this.cmdTypeValue = CommandType.IM_PUSH_CMD_IM_SYSTEM_MSG.getValue();
    }

    @Override
    public final void onRecv(JSONObject bodyJsonObject)
    {
        // Pushes that arrive in any other login status are dropped without being parsed or
        // acknowledged.
        if(IMPrivateMyself.getInstance().getLoginStatus() == IMMyself.LoginStatus.Logined)
        {
            IMPrivateSystemMsg privateSystemMsg = new IMPrivateSystemMsg(bodyJsonObject);
            // A message addressed to another UID is only logged; it is neither posted nor
            // acknowledged.
            if(privateSystemMsg.mToUID != IMPrivateMyself.getInstance().getUID())
            {
                DTLog.e("privateSystemMsg.mToUID != IMPrivateMyself.getInstance().getUID(),"
                        +"privateSystemMsg.mToUID="+privateSystemMsg.mToUID
                        +" IMPrivateMyself.getInstance().getUID()="+IMPrivateMyself.getInstance().getUID());
            }
            else
            {
                DTNotificationCenter.getInstance().postNotification("IMReceiveSystemText", privateSystemMsg.mSystemMessage);
                // acknowledge the system message to the server
                SystemMsgReceivedRequest systemMsgRequest = new SystemMsgReceivedRequest();
                systemMsgRequest.systemMsgId = privateSystemMsg.mMsgID;
                systemMsgRequest.scheduleTimeout();
            }
        }
    }
}
