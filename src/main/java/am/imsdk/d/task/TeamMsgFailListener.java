/*
 * Turns a failed team-message request into a network error on the owning SendTeamMsgTask; the
 * sequence number and JSON payload are ignored.
 */
package am.imsdk.d.task;

import app.im.socket.Command.CommonFailure;
import app.im.socket.Command.FailureListener;

import org.json.JSONObject;

final class TeamMsgFailListener implements FailureListener {
	private SendTeamMsgTask owner;

	TeamMsgFailListener(SendTeamMsgTask owner) {
		this.owner = owner;
	}

	@Override
	public final void onCommonFailed(CommonFailure failure, long seq, JSONObject jsonObject) {
		this.owner.onNetworkError(failure);
	}
}
