/*
 * Stores the login response in cmdResult and then finishes the login, ignoring it if another
 * LoginManager is current or this one has ended.
 */
package am.imsdk.action;

import app.im.socket.Command;

import org.json.JSONObject;

final class LoginResultListener implements Command.RecvEndListener {

	private LoginManager login;

	LoginResultListener(LoginManager login) {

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
