/*
 * Handles the server's reply to a team-message send: it copies "msgid" and "sendtime" onto the
 * owner's message and finishes the task.
 */
package am.imsdk.d.task;

import org.json.JSONException;
import org.json.JSONObject;

import app.im.socket.Command.RecvEndListener;

final class TeamMsgRecvEndListener implements RecvEndListener {

	private SendTeamMsgTask owner;

	TeamMsgRecvEndListener(SendTeamMsgTask owner) {
		this.owner = owner;
	}

	@Override
	public final void onRecvEnd(JSONObject jsonObject) throws JSONException {
		// A reply missing either key throws JSONException before the task finishes.
		long msgId = jsonObject.getLong("msgid");
		long sendTime = jsonObject.getLong("sendtime");
		owner.teamMsg.mMsgID = msgId;
		owner.teamMsg.mServerSendTime = sendTime;
		owner.finish();
	}

}
