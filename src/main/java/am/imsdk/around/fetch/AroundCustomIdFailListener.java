package am.imsdk.around.fetch;

import am.app.im.socket.command.listener.CommonFailedListener;
import app.im.socket.CommonFailure;

import org.json.JSONObject;

/**
 * Passes a failed custom ID request to the task's network error handling.
 */
final class AroundCustomIdFailListener implements CommonFailedListener 
{
	private AroundUsersTask task;
	
	AroundCustomIdFailListener(AroundUsersTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onCommonFailed(CommonFailure errorType, long uid, JSONObject responseJson) 
	{				
		task.onNetworkError(errorType);
	}

}
