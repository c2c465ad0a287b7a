/*
 * Fails the sync when the service list request fails, with the error JSON as text or an empty
 * reason; nothing is retried here.
 */
package am.imsdk.action;

import app.im.socket.Command;

import org.json.JSONObject;

final class CustomerVersionFailureListener implements Command.FailureListener {

	private CustomerSyncAction action;
	
	CustomerVersionFailureListener(CustomerSyncAction action) {
        
		this.action = action;
    }

	@Override
    public final void onCommonFailed(Command.CommonFailure reason, long errorCode, JSONObject errorJson) {
        
		this.action.failWithMessage(errorJson != null ? errorJson.toString() : "");
    }
}
