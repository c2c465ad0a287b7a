/*
 * Forwards a failed around-users page request to AroundUsersTask.onNetworkError with its failure
 * type; the uid and response JSON go unused.
 */
package am.imsdk.around.fetch;

import app.im.socket.Command.FailureListener;
import app.im.socket.Command.CommonFailure;

import org.json.JSONObject;

final class AroundUsersFailListener implements FailureListener 
{
	private AroundUsersTask task;
	
	AroundUsersFailListener(AroundUsersTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onCommonFailed(CommonFailure errorType, long uid, JSONObject responseJson) 
	{				
		task.onNetworkError(errorType);
	}

}
