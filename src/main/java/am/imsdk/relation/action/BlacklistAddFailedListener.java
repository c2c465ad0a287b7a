/*
 * Reports a transport failure of the step-4 blacklist update command to the task as a network
 * error, ignoring session id and payload.
 */
package am.imsdk.relation.action;

import app.im.socket.Command;

import org.json.JSONObject;

final class BlacklistAddFailedListener implements Command.FailureListener
{
	private BlacklistTask	task	= null;
	
	BlacklistAddFailedListener(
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
