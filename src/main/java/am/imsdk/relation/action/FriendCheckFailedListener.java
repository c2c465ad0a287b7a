/*
 * Turns a transport failure of the step-2 friend removal command into a network error on the
 * blacklist task.
 */
package am.imsdk.relation.action;

import app.im.socket.Command;

import org.json.JSONObject;

final class FriendCheckFailedListener implements Command.FailureListener
{
	private BlacklistTask	task	= null;
	
	FriendCheckFailedListener(
	BlacklistTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onCommonFailed(Command.CommonFailure failure, long sessionId, JSONObject jsonObject)
	{
		task.onNetworkError(failure);
	}
}
