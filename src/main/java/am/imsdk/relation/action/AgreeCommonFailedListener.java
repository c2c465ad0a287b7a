package am.imsdk.relation.action;

import app.im.socket.Command;

import org.json.JSONObject;

/**
 * Receives failures of the friend list update; it keeps no task reference and does nothing.
 */
final class AgreeCommonFailedListener implements Command.FailureListener
{
	private AgreeFriendRequestTask	task	= null;
	
	AgreeCommonFailedListener(
	AgreeFriendRequestTask task)
	{
	}
	
	@Override
	public void onCommonFailed(Command.CommonFailure failure, long sessionId, JSONObject jsonObject)
	{
		// Failures of the friend list update are ignored
	}
}
