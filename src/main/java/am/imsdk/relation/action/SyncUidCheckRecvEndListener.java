/*
 * On the user info reply, reruns step 2 so it rechecks both uid lists for unknown custom user ids.
 */
package am.imsdk.relation.action;

import app.im.socket.Command;

import org.json.JSONObject;

final class SyncUidCheckRecvEndListener implements Command.RecvEndListener
{
	private RelationsSyncTask	task	= null;
	
	SyncUidCheckRecvEndListener(
	RelationsSyncTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onRecvEnd(JSONObject jsonObj)
	{
		task.setStep(2);
	}
	
}
