/*
 * Finishes the password change on any server response, since the action has only one step.
 */
package am.imsdk.action;

import app.im.socket.Command;

import org.json.JSONObject;

final class ChangePasswordSuccessListener implements Command.RecvEndListener {

	private ChangePasswordAction action;
	
	ChangePasswordSuccessListener(ChangePasswordAction action) {
		
		this.action = action;
	}
	
	@Override
	public final void onRecvEnd(JSONObject serverJson) {
		
		this.action.finish();
	}
}
