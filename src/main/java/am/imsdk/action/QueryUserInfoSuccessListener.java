/*
 * Finishes the user info action on the "exinfo" response; the response body is not read here.
 */
package am.imsdk.action;

import app.im.socket.Command;

import org.json.JSONObject;

final class QueryUserInfoSuccessListener implements Command.RecvEndListener {
    
	private QueryUserInfoAction action;
	
	QueryUserInfoSuccessListener(QueryUserInfoAction action) {
        
		this.action = action;
    }

	@Override
    public final void onRecvEnd(JSONObject serverJson) {
        
		this.action.finish();
    }
}
