/*
 * Socket command that updates a team's name and extension info. Only non-null fields go into the
 * request. On reply the same non-null fields overwrite the cached team info before it is saved, so
 * null means leave unchanged.
 */
package am.imsdk.command2;

import am.imsdk.command.CommandType;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.t.DTLog;
import app.im.socket.Command;

import org.json.JSONObject;

public final class TeamSetInfoCmd extends Command {
	public long teamID; // IM_TEAMID 团队ID
	public String teamName = null; // 团队名称
	private String coreInfo = null; // 团队内容，目前无作用
	public String exInfo = null; // 团队扩展信息

	public TeamSetInfoCmd() {
		this.cmdTypeValue = CommandType.IM_CMD_TEAM_SET_INFO.getValue(); // 命令类型
	}

	@Override
	public void onRecvError(long errorCode, JSONObject errorJsonObject) {
		DTLog.e("onRecvError errorCode=" + errorCode
				+ " errorJsonObject=" + errorJsonObject);
	}

	@Override
	public void onRecv(JSONObject recvJsonObject) {
		IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(
				this.teamID);
		// An empty string is not null, so it does overwrite the cached name.
		if (this.teamName != null) {
			teamInfo.mTeamName = this.teamName;
		}
		if (this.exInfo != null) {
			teamInfo.mExInfo = this.exInfo;
		}
		teamInfo.saveFile();
	}

	@Override
	public void initSendJsonObject() throws org.json.JSONException {
		if (this.teamID == 0L) {
			DTLog.e("mTeamID == 0");
		} else if ((this.teamName == null) && (this.exInfo == null)) {
			DTLog.e("mTeamName == null && mCoreInfo == null && mExInfo == null");
		} else {
			this.sendJsonObject.put("teamid", this.teamID);
			if (this.teamName != null) {
				this.sendJsonObject.put("teamname", this.teamName);
			}
			if (this.exInfo != null) {
				this.sendJsonObject.put("exinfo", this.exInfo);
			}
		}
	}

	@Override
	public void onSendFailed() {

	}

	@Override
	public void onNoRecv() {

	}
}
