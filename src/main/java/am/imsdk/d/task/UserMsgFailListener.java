/*
 * Turns a failed user-message request into a network error on the owning SendUserMsgTask; the
 * sequence number and JSON payload are ignored.
 */
package am.imsdk.d.task;

import app.im.socket.Command.CommonFailure;
import app.im.socket.Command.FailureListener;

import org.json.JSONObject;

final class UserMsgFailListener implements FailureListener {
	private SendUserMsgTask owner;

	UserMsgFailListener(SendUserMsgTask owner) {
		this.owner = owner;
	}

	@Override
	public final void onCommonFailed(CommonFailure failure, long seq, JSONObject jsonObject) {
		this.owner.onNetworkError(failure);
	}

}
