/*
 * Forwards a failed custom-id-to-uid lookup to onNetworkError; the error code and JSON are not
 * passed on.
 */
package am.imsdk.action;

import app.im.socket.Command;

import org.json.JSONObject;

final class UserNameQueryFailureListener implements Command.FailureListener {
    
	private BaseAction action;
	
	UserNameQueryFailureListener(BaseAction action) {
        
		this.action = action;
    }

	@Override
    public final void onCommonFailed(Command.CommonFailure reason, long errorCode, JSONObject errorJson) {
        
		this.action.onNetworkError(reason);
    }
}
