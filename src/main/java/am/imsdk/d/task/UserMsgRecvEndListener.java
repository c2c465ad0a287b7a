/*
 * Handles the server's reply to a one-to-one message send: it copies "msgid" and "sendtime" onto
 * the owner's message and finishes the task.
 */
package am.imsdk.d.task;

import org.json.JSONException;
import org.json.JSONObject;

import app.im.socket.Command.RecvEndListener;

final class UserMsgRecvEndListener implements RecvEndListener {
	private SendUserMsgTask owner;

	UserMsgRecvEndListener(SendUserMsgTask owner) {
		this.owner = owner;
	}

	@Override
	public final void onRecvEnd(JSONObject jsonObject) throws JSONException {
		// A reply missing either key throws JSONException before the task finishes.
		long msgId = jsonObject.getLong("msgid");
		long sendTime = jsonObject.getLong("sendtime");
		this.owner.userMsg.mMsgID = msgId;
		this.owner.userMsg.mServerSendTime = sendTime;

		this.owner.finish();
	}

}
