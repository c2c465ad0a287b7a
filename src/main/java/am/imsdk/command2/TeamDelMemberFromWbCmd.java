/*
 * Socket command that removes a user from the friends list or the blacklist, chosen by type. The
 * request carries type and uid. On reply only the chosen local list drops the uid, and it is saved
 * only if the remove changed it.
 */
package am.imsdk.command2;

import am.imsdk.command.CommandType;
import am.imsdk.model.userslist.IMPrivateBlacklistMgr;
import am.imsdk.model.userslist.IMPrivateFriendsMgr;
import am.imsdk.t.DTLog;
import app.im.socket.Command;

import org.json.JSONObject;

public final class TeamDelMemberFromWbCmd extends Command {
	public long uid; // IM_UID 目标用户ID
	public FriendsUpdateCmd.RelationType type = FriendsUpdateCmd.RelationType.Friends; // IM_uint16_t
																						// 用户关系类型

	public TeamDelMemberFromWbCmd() {
		this.cmdTypeValue = CommandType.IM_CMD_TEAM_DEL_MEMBER_FROM_WB.getValue(); // 命令类型
	}

	@Override
	public void onRecv(JSONObject recvJsonObject) {
		// Unlike FriendsUpdateCmd, the other list is left untouched.
		switch (this.type) {
		case Friends:
			if (IMPrivateFriendsMgr.getInstance().remove(this.uid)) {
				IMPrivateFriendsMgr.getInstance().saveFile();
			}
			break;
		case BlackList:
			if (IMPrivateBlacklistMgr.getInstance().remove(this.uid)) {
				IMPrivateBlacklistMgr.getInstance().saveFile();
			}
		}
	}

	@Override
	public void initSendJsonObject() throws org.json.JSONException {
		if (this.uid == 0L) {
			DTLog.e("mUID == 0");
		}
		this.sendJsonObject.put("type", this.type.getValue());
		this.sendJsonObject.put("uid", this.uid);
	}
}
