package am.imsdk.around.fetch;

import am.app.im.socket.command.listener.CommonFailedListener;
import app.im.socket.CommonFailure;

import org.json.JSONObject;

/**
 * Passes a failed custom ID request to the task's network error handling.
 */
final class LocationCustomIdFailListener implements CommonFailedListener 
{
	private LocationAroundTask task;
	
	LocationCustomIdFailListener(LocationAroundTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onCommonFailed(CommonFailure errorType, long uid, JSONObject responseJson) 
	{				
		this.task.onNetworkError(errorType);
	}

}
