/*
 * Feeds the around-users reply into LocationAroundTask.parseLocations, then moves the task to step
 * 3; a JSONException from parsing propagates and skips nextStep.
 */
package am.imsdk.around.fetch;

import app.im.socket.Command.RecvEndListener;

import org.json.JSONException;
import org.json.JSONObject;

final class LocationSuccessListener implements RecvEndListener 
{
	private LocationAroundTask task;
	
	LocationSuccessListener(LocationAroundTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onRecvEnd(JSONObject responseJson) throws JSONException 
	{		
		this.task.parseLocations(responseJson);
		
		this.task.nextStep();
	}

}
