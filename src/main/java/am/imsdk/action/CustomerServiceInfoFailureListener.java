/*
 * Fails the info action with the server's error JSON as text, or with an empty reason when none
 * came back; the failure reason and code are not used.
 */
package am.imsdk.action;

import app.im.socket.Command;

import org.json.JSONObject;

final class CustomerServiceInfoFailureListener implements Command.FailureListener {
    
	private CustomerServiceInfoAction action;
	
	CustomerServiceInfoFailureListener(CustomerServiceInfoAction action) {
        
		this.action = action;
    }

	@Override
    public void onCommonFailed(Command.CommonFailure reason, long errorCode, JSONObject errorJson) {
        
		this.action.failWithMessage(errorJson != null ? errorJson.toString() : "");
    }
}
