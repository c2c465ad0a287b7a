/*
 * Advances the action one step once the user info response arrives, skipping actions that have
 * already ended.
 */
package am.imsdk.action;

import app.im.socket.Command;

import org.json.JSONObject;

final class CidRequestRecvListener implements Command.RecvEndListener {
    
	private BaseAction action;
	
	CidRequestRecvListener(BaseAction action) {
        
		this.action = action;
    }

	@Override
    public final void onRecvEnd(JSONObject serverJson) {
        
		if (!this.action.isOver()) {

		    this.action.nextStep();
		}
    }
}
