/*
 * Socket command that creates a team with a type and name. On reply, and only if the current user
 * sent it, the server's team ID and member limit fill a local team record. The sender becomes
 * founder, owner and first member, and the ID is added to the user's own team list; both records
 * are saved.
 */
package am.imsdk.command2;

import am.imsdk.command.CommandType;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.t.DTLog;
import app.im.socket.Command;

import org.json.JSONException;
import org.json.JSONObject;

public final class TeamCreateCmd extends Command {
	public IMPrivateTeamInfo.TeamType teamType = IMPrivateTeamInfo.TeamType.Default; // 团队类型
	public String teamName = ""; // 团队名称

	public TeamCreateCmd() {
		this.cmdTypeValue = CommandType.IM_CMD_TEAM_CREATE.getValue(); // 命令类型
	}

	@Override
	public void onRecv(JSONObject recvJsonObject) throws JSONException {
		// Replies to commands whose sender UID is not the current user's are ignored.
		if (IMPrivateMyself.getInstance().getUID() == getSenderUID()) {
			long teamID = recvJsonObject.getLong("teamid");
			// A zero team ID from the server is logged and nothing is stored.
			if (teamID == 0L) {
				DTLog.e("teamID == 0");
			} else {
				long maxCount = recvJsonObject.getLong("maxcount");

				IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance()
						.getTeamInfo(teamID);
				teamInfo.mTeamType = this.teamType;
				teamInfo.mTeamName = this.teamName;
				teamInfo.mFounderUID = getSenderUID();
				teamInfo.mOwnerUID = getSenderUID();
				teamInfo.mMaxCount = maxCount;

				teamInfo.setUID(getSenderUID());
				teamInfo.add(getSenderUID());
				teamInfo.saveFile();

				IMPrivateMyself.getInstance().addTeamID(teamID);
				IMPrivateMyself.getInstance().saveFile();
			}
		}
	}

	@Override
	public void initSendJsonObject() throws JSONException {
		this.sendJsonObject.put("teamtype", this.teamType.getValue());
		this.sendJsonObject.put("teamname", this.teamName);
	}
}
