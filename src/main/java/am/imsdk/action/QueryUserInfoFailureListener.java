/*
 * Sends a failed "exinfo" request to onNetworkError; only the failure reason decides between an
 * SDK error and a network error.
 */
package am.imsdk.action;

import app.im.socket.Command;

import org.json.JSONObject;

final class QueryUserInfoFailureListener implements Command.FailureListener {
    
	private QueryUserInfoAction action;
	
	QueryUserInfoFailureListener(QueryUserInfoAction action) {
        
		this.action = action;
    }

	@Override
    public final void onCommonFailed(Command.CommonFailure reason, long errorCode, JSONObject errorJson) {
        
		this.action.onNetworkError(reason);
    }
}
