/*
 * Socket command that requests the teams of the user given by uid, which is the only field sent
 * and only when nonzero. Errors are logged; the reply, a send failure and a missing reply are
 * handled by empty methods.
 */
package am.imsdk.command2;

import am.imsdk.command.CommandType;
import am.imsdk.t.DTLog;
import app.im.socket.Command;

import org.json.JSONObject;

public final class TeamGetAllCmd extends Command {

	public long uid; // IM_UID 目标用户ID

	public TeamGetAllCmd() {
		this.cmdTypeValue = CommandType.IM_CMD_TEAM_GET_ALL.getValue(); // 命令类型
	}

	@Override
	public void onRecvError(long errorCode, JSONObject errorJsonObject) {
		DTLog.e("onRecvError errorCode=" + errorCode
				+ " errorJsonObject=" + errorJsonObject);
	}

	@Override
	public void onRecv(JSONObject recvJsonObject) {
	}

	@Override
	public void initSendJsonObject() throws org.json.JSONException {
		if (this.uid == 0L) {
			DTLog.e("mUID == 0");
		} else {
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
