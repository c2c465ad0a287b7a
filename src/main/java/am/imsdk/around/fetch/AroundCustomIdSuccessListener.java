/*
 * On a custom-ID reply, runs step 2 again for an unfinished AroundUsersTask, which rechecks which
 * users still lack a custom ID.
 */
package am.imsdk.around.fetch;

import app.im.socket.Command.RecvEndListener;

import org.json.JSONObject;

final class AroundCustomIdSuccessListener implements RecvEndListener 
{
	private AroundUsersTask task;
	
	AroundCustomIdSuccessListener(AroundUsersTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onRecvEnd(JSONObject responseJson)
	{		
		if (!task.isOver())
		{
			task.retryStep(2);		
		}
	}

}
