package am.imsdk.around.fetch;

import am.app.im.socket.command.listener.CommonFailedListener;
import app.im.socket.CommonFailure;

import org.json.JSONObject;

/**
 * Passes a failed location query to the task's network error handling.
 */
final class LocationFailListener implements CommonFailedListener 
{
	private LocationAroundTask task;
	
	LocationFailListener(LocationAroundTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onCommonFailed(CommonFailure errorType, long uid, JSONObject responseJson) 
	{				
		this.task.onNetworkError(errorType);
	}

}
