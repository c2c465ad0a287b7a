/*
 * Socket command that deletes a team by ID; on reply the team is removed from the current user's
 * team list, which is then saved.
 */
package am.imsdk.command2;

import am.imsdk.command.CommandType;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;
import app.im.socket.Command;

import org.json.JSONObject;

public final class TeamDeleteCmd extends Command {

	public long teamID; // IM_TEAMID 团队ID

	public TeamDeleteCmd() {
		this.cmdTypeValue = CommandType.IM_CMD_TEAM_DELETE.getValue(); // 命令类型
	}

	@Override
	public void onRecv(JSONObject recvJsonObject) {
		IMPrivateMyself.getInstance().removeTeam(this.teamID);
		IMPrivateMyself.getInstance().saveFile();
	}

	@Override
	public void initSendJsonObject() throws org.json.JSONException {
		// A zero ID is logged and no teamid is put in the request.
		if (this.teamID == 0L) {
			DTLog.e("mTeamID == 0");
		} else {
			this.sendJsonObject.put("teamid", this.teamID);
		}
	}
}
