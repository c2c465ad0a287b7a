/*
 * Acknowledges receipt of a team message by sending msgId and teamId under the keys msgid and
 * teamid.
 */
package am.imsdk.c.message;

import am.imsdk.command.CommandType;
import am.imsdk.t.DTLog;

import app.im.socket.Command;

import org.json.JSONException;
import org.json.JSONObject;

public final class TeamMsgReceivedRequest extends Command
{
    public long teamId;
    public long msgId;

    public TeamMsgReceivedRequest()
    {
        this.cmdTypeValue = CommandType.IM_CMD_IM_TEAM_MSG_RECEIVED.getValue();
    }

    @Override
    public final void initSendJsonObject() throws JSONException
    {
        // msgId is checked first, so when both IDs are 0 only the msgId error is logged. Either ID
        // being 0 leaves the body without any keys.
        if(this.msgId==0)
        {
            DTLog.e("mMsgID == 0");
        }
        else if(teamId==0)
        {
            DTLog.e("mTeamID == 0");
        }
        else
        {
            this.sendJsonObject.put("msgid", this.msgId);
            this.sendJsonObject.put("teamid", this.teamId);
        }
    }

    @Override
    public final void onRecv(JSONObject bodyJsonObject){}
}
