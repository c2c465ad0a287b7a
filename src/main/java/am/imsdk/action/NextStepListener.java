/*
 * Advances the action on any response without checking over; setStep then does nothing for an
 * ended action.
 */
package am.imsdk.action;

import app.im.socket.Command;

import org.json.JSONObject;

final class NextStepListener implements Command.RecvEndListener {
    
	private BaseAction action;

	NextStepListener(BaseAction action) {
        
		this.action = action;
    }

    @Override
    public final void onRecvEnd(JSONObject serverJson) {
        
    	this.action.nextStep();
    }
}
