/*
 * Socket command that removes a user from a team, with a request carrying teamid and uid. On reply
 * the uid is removed from the cached team info, which is saved. For group teams a
 * "GroupMemberRemoved:<teamID>" notification then carries the user's custom ID. Errors are logged.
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

public final class TeamRemoveMemberCmd extends Command {
	public long teamID; // IM_TEAMID 团队ID
	public long uid; // IM_UID 用户UID

	public TeamRemoveMemberCmd() {
		this.cmdTypeValue = CommandType.IM_CMD_TEAM_REMOVE_MEMBER.getValue(); // 命令类型
	}

	@Override
	public void onRecvError(long errorCode, JSONObject errorJsonObject) {
		DTLog.e("onRecvError errorCode=" + errorCode
				+ " errorJsonObject=" + errorJsonObject);
	}

	@Override
	public void onRecv(JSONObject recvJsonObject) {
		// Works from this command's own fields, not the reply body, so teamID and uid must stay as
		// sent.
		IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(
				this.teamID);
		teamInfo.remove(this.uid);
		teamInfo.saveFile();

		if (teamInfo.mTeamType == IMPrivateTeamInfo.TeamType.Group) {
			String customUserID = IMUsersMgr.getInstance().getCustomUserID(
					this.uid);
			// With no custom user ID the removal is still saved, but nobody is notified.
			if (customUserID.length() == 0) {
				DTLog.e("customUserID.length() == 0");
			} else {
				DTNotificationCenter.getInstance().postNotification(
						"GroupMemberRemoved:" + teamInfo.mTeamID, customUserID);
			}
		}
	}

	@Override
	public void initSendJsonObject() throws org.json.JSONException {
		if (this.teamID == 0L) {
			DTLog.e("mTeamID == 0");
		} else if (this.uid == 0L) {
			DTLog.e("mUID == 0");
		} else {
			this.sendJsonObject.put("teamid", this.teamID);
			this.sendJsonObject.put("uid", this.uid);
		}
	}

	@Override
	public void onSendFailed() {

	}

	@Override
	public void onNoRecv() {

	}
}
