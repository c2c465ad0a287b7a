/*
 * On a response to the customer service query, advances the action one step unless it has already
 * ended.
 */
package am.imsdk.action;

import app.im.socket.Command;

import org.json.JSONObject;

final class CidQueryRecvListener implements Command.RecvEndListener {
    
	private BaseAction action;
	
	CidQueryRecvListener(BaseAction action) {
        
		this.action = action;
    }

	@Override
    public final void onRecvEnd(JSONObject serverJson) {
        
		if (!this.action.isOver()) {

		    this.action.nextStep();
		}
    }
}
