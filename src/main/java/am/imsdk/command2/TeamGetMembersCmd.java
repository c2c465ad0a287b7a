/*
 * Socket command that asks for the members of a team, sending teamid and the sender UID. Error,
 * reply, send failure and missing reply are all handled by empty methods.
 */
package am.imsdk.command2;

import am.imsdk.command.CommandType;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;
import app.im.socket.Command;

import org.json.JSONException;
import org.json.JSONObject;

public final class TeamGetMembersCmd extends Command {
	public long teamID;// IM_TEAMID 团队ID

	public TeamGetMembersCmd() {
		this.cmdTypeValue = CommandType.IM_CMD_TEAM_GET_MEMBERS.getValue(); // 命令类型
	}

	@Override
	public void onRecvError(long errorCode, JSONObject errorJsonObject) {
	}

	@Override
	public void onRecv(JSONObject recvJsonObject) {
	}

	@Override
	public void initSendJsonObject() throws JSONException {
		// The request is built only when the team ID and the current user's UID are both nonzero;
		// otherwise the first failing check is logged.
		if (this.teamID == 0L) {
			DTLog.e("mTeamID == 0");
		} else if (IMPrivateMyself.getInstance().getUID() == 0L) {
			DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");
		} else {
			this.sendJsonObject.put("teamid", this.teamID);
			this.sendJsonObject.put("uid", getSenderUID());
		}
	}

	@Override
	public void onSendFailed() {
	}

	@Override
	public void onNoRecv() {
	}
}
