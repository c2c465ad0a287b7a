/*
 * Feeds an around-users page reply into AroundUsersTask.parseLocations, then moves the task to
 * step 2; a JSONException from parsing propagates and skips nextStep.
 */
package am.imsdk.around.fetch;

import app.im.socket.Command.RecvEndListener;

import org.json.JSONException;
import org.json.JSONObject;

final class AroundUsersSuccessListener implements RecvEndListener 
{
	private AroundUsersTask task;
	
	AroundUsersSuccessListener(AroundUsersTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onRecvEnd(JSONObject responseJson) throws JSONException 
	{		
		task.parseLocations(responseJson);
		
		task.nextStep();
	}

}
