/*
 * On a custom-ID reply, runs step 3 again for an unfinished LocationAroundTask, which rechecks
 * which users still lack a custom ID.
 */
package am.imsdk.around.fetch;

import app.im.socket.Command.RecvEndListener;

import org.json.JSONObject;

final class LocationCustomIdSuccessListener implements RecvEndListener 
{
	private LocationAroundTask task;
	
	LocationCustomIdSuccessListener(LocationAroundTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onRecvEnd(JSONObject responseJson)
	{		
		if (!this.task.isOver())
		{
			this.task.retryStep(3);		
		}
	}

}
