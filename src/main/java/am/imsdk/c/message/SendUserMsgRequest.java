/*
 * Builds the request body for sending a message to one user, using the keys msgtype, touid and
 * msgcontent, with the target taken from uid. When sendApns is set, the push text is chosen by
 * msgType. Normal, photo and audio messages and the three friend-request types (request, agree,
 * reject) each get their own sentence, prefixed with the current user's custom ID from
 * IMPrivateMyself. Any other type is logged and gets no apnstext key.
 */
package am.imsdk.c.message;

import am.imsdk.command.CommandType;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.t.DTLog;

import app.im.socket.Command;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendUserMsgRequest extends Command
{
    /**
     * Defaults to Normal, so a request that only sets content and uid is sent as a plain message.
     */
    public IMUserMsg.UserMsgType msgType=IMUserMsg.UserMsgType.Normal;
    public String msgContent="";
    public boolean sendApns;
    public long uid;

    public SendUserMsgRequest()
    {
        this.cmdTypeValue = CommandType.IM_CMD_IM_SEND_USER_MSG.getValue();
    }

    @Override
    public final void initSendJsonObject() throws JSONException
    {
        // A uid of 0 only logs an error and leaves the send body without any keys.
        if(this.uid==0)
        {
            DTLog.e("mToUID == 0");
        }
        else
        {
            // Null content is replaced by an empty string, so msgcontent holds a string whenever
            // the body is written.
            if(this.msgContent==null)
            {
                this.msgContent = "";
            }

            this.sendJsonObject.put("msgtype",this.msgType.getValue());
            this.sendJsonObject.put("touid",this.uid);
            this.sendJsonObject.put("msgcontent",this.msgContent);

            if(this.sendApns)
            {
                // Stays null unless one of the known types below matches, and the null check
                // further down relies on this.
                String apnsText = null;
                if(this.msgType==IMUserMsg.UserMsgType.Normal)
                {
                    apnsText = IMPrivateMyself.getInstance().getCustomUserID() + " 给您发送了一条消息";
                }
                else if(this.msgType==IMUserMsg.UserMsgType.IMSDKAgreeToFriendRequest)
                {
                    apnsText = IMPrivateMyself.getInstance().getCustomUserID() + " 同意加您为好友";
                }
                else if(this.msgType==IMUserMsg.UserMsgType.IMSDKRejectToFriendRequest)
                {
                    apnsText = IMPrivateMyself.getInstance().getCustomUserID() + " 拒绝加您为好友";
                }
                else if(this.msgType==IMUserMsg.UserMsgType.IMSDKFriendRequest)
                {
                    apnsText = IMPrivateMyself.getInstance().getCustomUserID() + " 请求加您为好友";
                }
                else if(this.msgType==IMUserMsg.UserMsgType.Photo)
                {
                    apnsText = IMPrivateMyself.getInstance().getCustomUserID() + " 发来一条图片消息";
                }
                else if(this.msgType==IMUserMsg.UserMsgType.Audio)
                {
                    apnsText = IMPrivateMyself.getInstance().getCustomUserID() + " 发来一条语音消息";
                }
                else
                {
                    DTLog.e("mUserMsgType="+this.msgType);
                }

                // unknown message types send no push text
                if(apnsText!=null)
                {
                    this.sendJsonObject.put("apnstext",apnsText);
                }
            }
        }
    }

    @Override
    public final void onRecv(JSONObject bodyJsonObject){}
}
