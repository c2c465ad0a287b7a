/*
 * Socket command that requests info for up to four teams. Callers add IDs with addTeamID before
 * sending, and initSendJsonObject puts them as a "teamidlist" array. The reply is not processed
 * here.
 */
package am.imsdk.command2;

import am.imsdk.command.CommandType;
import am.imsdk.t.DTLog;
import app.im.socket.Command;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TeamGetInfoCmd extends Command {

	private ArrayList teamIDs = new ArrayList();

	public TeamGetInfoCmd() {
		this.cmdTypeValue = CommandType.IM_CMD_TEAM_GET_INFO.getValue(); // 命令类型
	}

	@Override
	public void onRecvError(long errorCode, JSONObject errorJsonObject) {
		DTLog.e("onRecvError errorCode=" + errorCode
				+ " errorJsonObject=" + errorJsonObject);
	}

	@Override
	public void onRecv(JSONObject recvJsonObject) {
	}

	public void addTeamID(long teamID) {
		// Duplicates are skipped, so adding the same ID twice counts once toward the limit of
		// four.
		if (!this.teamIDs.contains(Long.valueOf(teamID))) {
			this.teamIDs.add(Long.valueOf(teamID));
		}
	}

	@Override
	public void initSendJsonObject() throws org.json.JSONException {
		// An empty list or more than four IDs, e.g. five distinct ones, is logged and no
		// teamidlist is sent.
		if (this.teamIDs.size() == 0) {
			DTLog.e("mAryTeamIDs.size() == 0");
		} else if (this.teamIDs.size() > 4) {
			DTLog.e("mAryTeamIDs.size() > 4");
		} else {
			JSONArray jsonArray = new JSONArray(this.teamIDs);
			this.sendJsonObject.put("teamidlist", jsonArray);
		}
	}

	@Override
	public void onSendFailed() {
	}

	@Override
	public void onNoRecv() {
	}
}
