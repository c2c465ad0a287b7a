/*
 * Forwards a failed custom-ID user-info request to AroundUsersTask.onNetworkError with its failure
 * type; the uid and response JSON go unused.
 */
package am.imsdk.around.fetch;

import app.im.socket.Command.FailureListener;
import app.im.socket.Command.CommonFailure;

import org.json.JSONObject;

final class AroundCustomIdFailListener implements FailureListener 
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
