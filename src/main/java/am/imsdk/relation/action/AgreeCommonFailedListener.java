/*
 * Routes a transport failure of the friend list update command to the task as a network error,
 * passing on the failure and ignoring the session id and payload.
 */
package am.imsdk.relation.action;

import app.im.socket.Command;

import org.json.JSONObject;

/**
 * Fails the task when the friend list update fails.
 */
final class AgreeCommonFailedListener implements Command.FailureListener
{
	private AgreeFriendRequestTask	task	= null;
	
	AgreeCommonFailedListener(
	AgreeFriendRequestTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onCommonFailed(Command.CommonFailure failure, long sessionId, JSONObject jsonObject)
	{
		task.onNetworkError(failure);
	}
}
