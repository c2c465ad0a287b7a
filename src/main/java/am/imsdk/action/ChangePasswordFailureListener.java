/*
 * Maps a failed password change to a reason: server code 100 reports an incorrect old password,
 * and every other code or failure reason, network ones included, reports an SDK error.
 */
package am.imsdk.action;

import app.im.socket.Command;

import org.json.JSONObject;

final class ChangePasswordFailureListener implements Command.FailureListener {

	private ChangePasswordAction action;
	
	ChangePasswordFailureListener(ChangePasswordAction action) {
		
		this.action = action;
	}

	@Override
	public final void onCommonFailed(Command.CommonFailure reason, long errorCode, JSONObject errorJson) {
		
		if (errorCode == 100L) {
			
			this.action.failWithMessage("old password incorrect");
		}
		else {
			
			this.action.failWithSdkError();			
		}
	}
}
