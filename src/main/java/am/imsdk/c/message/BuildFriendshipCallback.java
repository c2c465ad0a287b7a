/*
 * When a socket command's reply arrives, posts a "BuildFriendshipWithUser" notification carrying
 * the user message given at construction; the reply JSON itself is not read.
 */
package am.imsdk.c.message;

import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.t.DTNotificationCenter;
import app.im.socket.Command;

import org.json.JSONObject;

final class BuildFriendshipCallback implements Command.RecvEndListener {

	private final IMUserMsg userMsg;
	private UserMsgReceiver owner;
	
	BuildFriendshipCallback(UserMsgReceiver owner, IMUserMsg userMsg) {
		this.userMsg = userMsg;
	}

	@Override
	public void onRecvEnd(JSONObject recvJsonObject) {
		DTNotificationCenter.getInstance().postNotification(
				"BuildFriendshipWithUser", this.userMsg);
	}
}
