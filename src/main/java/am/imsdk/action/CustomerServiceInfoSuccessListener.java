/*
 * Finishes the info action when the response arrives; step 2 is the last step, so no further step
 * is needed.
 */
package am.imsdk.action;

import app.im.socket.Command;

import org.json.JSONObject;

final class CustomerServiceInfoSuccessListener implements Command.RecvEndListener {
    
	private CustomerServiceInfoAction action;
	
	CustomerServiceInfoSuccessListener(CustomerServiceInfoAction action) {
        
		this.action = action;
    }

	@Override
    public final void onRecvEnd(JSONObject serverJson) {        
		this.action.finish();
    }
}
