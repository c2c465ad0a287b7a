/*
 * Handles a failed login like the plain login failure listener, and also reports server code 14 as
 * "Login Conflict". Callbacks for a replaced or ended login are ignored. Other receive errors use
 * the JSON text or, when there is none, "Error code:7" for code 7. Non-receive failures trigger a
 * reconnect.
 */
package am.imsdk.action;

import app.im.socket.Command;
import am.imsdk.command.CommandFactory;

import org.json.JSONObject;

final class LoginFailureWithConflictListener implements Command.FailureListener {

	private LoginManager login;

	LoginFailureWithConflictListener(LoginManager login) {

		this.login = login;
	}
	
	@Override
	public final void onCommonFailed(Command.CommonFailure property, long result, JSONObject serverErrorJson) {
		
		if (LoginManager.getInstance() != this.login ||
			this.login.isOver()) {
			
			return;
		}
		
		if (property == Command.CommonFailure.RecvError) {
			
			if (100L == result) {
				
				this.login.failWithMessage("Wrong Password");
			}
			
			else if (14L == result) {
				
				this.login.failWithMessage("Login Conflict");
			}
			
			else {
				
				if (null != serverErrorJson) {
					this.login.failWithMessage(serverErrorJson.toString());						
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
