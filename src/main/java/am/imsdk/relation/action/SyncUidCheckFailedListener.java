/*
 * Fails the sync task with a network error when the step-2 user info request fails at the
 * transport level.
 */
package am.imsdk.relation.action;

import app.im.socket.Command;

import org.json.JSONObject;

final class SyncUidCheckFailedListener implements Command.FailureListener
{
	private RelationsSyncTask	task	= null;
	
	SyncUidCheckFailedListener(
	RelationsSyncTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onCommonFailed(Command.CommonFailure failure, long sessionId, JSONObject jsonObject)
	{
		task.onNetworkError(failure);
	}
	
}
