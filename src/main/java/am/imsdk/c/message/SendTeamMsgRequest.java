/*
 * Builds the request body for sending a message to a team. The caller fills msgType, msgContent,
 * teamId and sendApns, and initSendJsonObject writes them under the keys msgtype, toteamid and
 * msgcontent. When sendApns is set it also adds a push text built from the current user's custom
 * ID and the team's name, which is looked up in IMTeamsMgr by teamId.
 */
package am.imsdk.c.message;

import am.imsdk.command.CommandType;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.t.DTLog;

import app.im.socket.Command;

import imsdk.data.IMMyself;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendTeamMsgRequest extends Command
{
    public IMTeamMsg.TeamMsgType msgType=IMTeamMsg.TeamMsgType.Normal;
    public String msgContent="";
    public boolean sendApns;
    public long teamId;

    public SendTeamMsgRequest()
    {
        this.cmdTypeValue = CommandType.IM_CMD_IM_SEND_TEAM_MSG.getValue();
    }

    @Override
    public final void initSendJsonObject() throws JSONException
    {
        // A teamId of 0 only logs an error and leaves the send body without any keys.
        if(this.teamId==0)
        {
            DTLog.e("mToTeamID == 0");
        }
        else
        {
            // Null content is sent as an empty string instead of writing null into the body.
            if(this.msgContent==null)
            {
                this.msgContent = "";
            }

            this.sendJsonObject.put("msgtype",this.msgType.getValue());
            this.sendJsonObject.put("toteamid",this.teamId);
            this.sendJsonObject.put("msgcontent",this.msgContent);

            if(this.sendApns)
            {
                IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(this.teamId);

                String apnsText = IMMyself.getCustomUserID() + " 在 "+teamInfo.mTeamName+" 群里发了一条消息";

                this.sendJsonObject.put("apnstext",apnsText);
            }
        }
    }


    @Override
    public final void onSendFailed(){}
    @Override
    public final void onRecvError(long errorCode,JSONObject errorJsonObject){
        DTLog.e("onRecvError errorCode="+errorCode+" errorJsonObject="+errorJsonObject);
    }
    @Override
    public final void onNoRecv(){}
    @Override
    public final void onRecv(JSONObject bodyJsonObject){}
}
