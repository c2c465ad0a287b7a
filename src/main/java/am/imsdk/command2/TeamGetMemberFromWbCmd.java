/*
 * Socket command that requests either the friends list or the blacklist, chosen by type, and sends
 * only its relation code. Errors are logged and the reply is not processed here.
 */
package am.imsdk.command2;

import am.imsdk.command.CommandType;
import am.imsdk.t.DTLog;
import app.im.socket.Command;

import org.json.JSONObject;

public final class TeamGetMemberFromWbCmd extends Command {

	public FriendsUpdateCmd.RelationType type = FriendsUpdateCmd.RelationType.Friends; // IM_uint16_t
																						// 用户关系类型

	public TeamGetMemberFromWbCmd() {
		this.cmdTypeValue = CommandType.IM_CMD_TEAM_GET_MEMBER_FROM_WB.getValue(); // 命令类型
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
		// Only codes 1 and 2 are accepted, which are exactly the Friends and BlackList values of
		// RelationType.
		if ((this.type.getValue() != 1) && (this.type.getValue() != 2)) {
			DTLog.e("mType.getValue() != 1 && mType.getValue() != 2 , mType.getValue()="
					+ this.type.getValue());
		} else {
			this.sendJsonObject.put("type", this.type.getValue());
		}
	}

	@Override
	public void onSendFailed() {
	}

	@Override
	public void onNoRecv() {
	}
}
