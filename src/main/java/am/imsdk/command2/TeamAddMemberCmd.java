/*
 * Socket command that adds a member to a team, with a request carrying teamid and uid. On reply
 * the member is added to the cached team info, which is saved. For group teams a
 * "GroupMemberAdded:<teamID>" notification then carries the member's custom user ID. Errors are
 * only logged, and send failure or a missing reply do nothing.
 */
package am.imsdk.command2;

import am.imsdk.command.CommandType;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;
import app.im.socket.Command;

import org.json.JSONObject;

public final class TeamAddMemberCmd extends Command {

	public long teamID;// IM_TEAMID 团队ID
	public long memberUID;// IM_UID 成员ID

	public TeamAddMemberCmd() {
		this.cmdTypeValue = CommandType.IM_CMD_TEAM_ADD_MEMBER.getValue(); // 命令类型
	}

	@Override
	public void onRecvError(long errorCode, JSONObject errorJsonObject) {
		DTLog.e("onRecvError errorCode=" + errorCode
				+ " errorJsonObject=" + errorJsonObject);
	}

	@Override
	public void onRecv(JSONObject recvJsonObject) {
		// The reply body is unused; the change comes from this command's own teamID and memberUID,
		// so these must stay as sent.
		IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(
				this.teamID);
		teamInfo.add(this.memberUID);
		teamInfo.saveFile();

		if (teamInfo.mTeamType == IMPrivateTeamInfo.TeamType.Group) {
			String customUserID = IMUsersMgr.getInstance().getCustomUserID(
					this.memberUID);
			// An empty custom ID means no notification, although the member is already saved.
			if (customUserID.length() == 0) {
				DTLog.e("customUserID.length() == 0");
			} else {
				DTNotificationCenter.getInstance().postNotification(
						"GroupMemberAdded:" + teamInfo.mTeamID, customUserID);
			}
		}
	}

	@Override
	public void initSendJsonObject() throws org.json.JSONException {
		if (this.teamID == 0L) {
			DTLog.e("mTeamID == 0");
		} else if (this.memberUID == 0L) {
			DTLog.e("mUID == 0");
		} else {
			this.sendJsonObject.put("teamid", this.teamID);
			this.sendJsonObject.put("uid", this.memberUID);
		}
	}

	@Override
	public void onSendFailed() {
	}

	@Override
	public void onNoRecv() {
	}
}
