/*
 * Completes the current login with the server response, storing it in cmdResult before finish is
 * called. Responses for a replaced or ended LoginManager are ignored.
 */
package am.imsdk.action;

import app.im.socket.Command;

import org.json.JSONObject;

final class LoginRecvListener implements Command.RecvEndListener {

	private LoginManager login;

	LoginRecvListener(LoginManager login) {

		this.login = login;
	}
	
	@Override
	public final void onRecvEnd(JSONObject jsonResponse) {
		
		if (LoginManager.getInstance() != this.login) {
			
			return;
		}
		if (this.login.isOver()) {
			
			return;
		}

		this.login.cmdResult = jsonResponse;
		this.login.finish();
	}
}
