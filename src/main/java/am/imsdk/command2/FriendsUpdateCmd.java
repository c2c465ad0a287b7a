/*
 * Socket command that sets the relation to another user as friend or blacklisted.
 * initSendJsonObject puts the target uid and relation code into the request. When the reply
 * arrives, onRecv moves the uid into the chosen local list and out of the other. Each list is
 * saved only when its add or remove reports a change.
 */
package am.imsdk.command2;

import am.imsdk.command.CommandType;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.userslist.IMPrivateBlacklistMgr;
import am.imsdk.model.userslist.IMPrivateFriendsMgr;
import am.imsdk.t.DTLog;
import app.im.socket.Command;

import org.json.JSONObject;

public final class FriendsUpdateCmd extends Command {
	public long uid; // IM_UID 目标用户ID
	public RelationType type = RelationType.Friends; // IM_uint16_t 用户关系类型

	public FriendsUpdateCmd() {
		this.cmdTypeValue = CommandType.IM_CMD_TEAM_ADD_MEMBER_2_WB.getValue();
	}

	@Override
	public void onRecv(JSONObject recvJsonObject) {
		switch (this.type) {
		case Friends:
			if (IMPrivateFriendsMgr.getInstance().add(this.uid)) {
				IMPrivateFriendsMgr.getInstance().saveFile();
			}
			// Becoming a friend also takes the user off the blacklist; the BlackList case does the
			// reverse.
			if (IMPrivateBlacklistMgr.getInstance().remove(this.uid)) {
				IMPrivateBlacklistMgr.getInstance().saveFile();
			}
			break;
		case BlackList:
			if (IMPrivateBlacklistMgr.getInstance().add(this.uid)) {
				IMPrivateBlacklistMgr.getInstance().saveFile();
			}
			if (IMPrivateFriendsMgr.getInstance().remove(this.uid)) {
				IMPrivateFriendsMgr.getInstance().saveFile();
			}
		}
	}

	@Override
	public void initSendJsonObject() throws org.json.JSONException {
		// Zero or the current user's own UID is logged, and neither uid nor type is put in the
		// request.
		if (this.uid == 0L) {
			DTLog.e("mUID == 0");
		} else if (this.uid == IMPrivateMyself.getInstance().getUID()) {
			DTLog
					.e("mUID == IMPrivateMyself.getInstance().getUID() , mUID="
							+ this.uid);
		} else {
			this.sendJsonObject.put("uid", this.uid);
			this.sendJsonObject.put("type", this.type.getValue());
		}
	}

	/**
	 * Relation codes sent as "type": 1 for friends, 2 for blacklist.
	 */
	public static enum RelationType {
		Friends(1), BlackList(2);

		private final int value;

		RelationType(int value) {
			this.value = value;
		}

		public final int getValue() {
			return this.value;
		}
	}
}
