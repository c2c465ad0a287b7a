/*
 * Handles a failed login command for one LoginManager. Callbacks are dropped when a different
 * LoginManager instance is current or this one has ended. A receive error fails the login: code
 * 100 as "Wrong Password", other codes with the JSON text or "Error code:N". Any other failure
 * asks CommandFactory to reconnect instead of failing.
 */
package am.imsdk.action;

import app.im.socket.Command;
import am.imsdk.command.CommandFactory;

import org.json.JSONObject;

final class LoginFailureListener implements Command.FailureListener {

	private LoginManager login;

	LoginFailureListener(LoginManager login) {

		this.login = login;
	}
	
	@Override
	public final void onCommonFailed(Command.CommonFailure property, long result, JSONObject sJson) {
		
		if (LoginManager.getInstance() != this.login ||
			this.login.isOver()) {
			
			return;
		}
		
		if (property == Command.CommonFailure.RecvError) {
			
			if (100L == result) {
				
				this.login.failWithMessage("Wrong Password");
			}
			
			else {
				
				if (null != sJson) {
					this.login.failWithMessage(sJson.toString());					
				}
				else {
					this.login.failWithMessage("Error code:" + result);					
				}
			}

		}
		else {
			CommandFactory.getInstance().reconnect();
		}
	}
}
