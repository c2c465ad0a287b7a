/*
 * When the step-2 friend removal reply arrives, moves the blacklist task on to step 3 without
 * reading it.
 */
package am.imsdk.relation.action;

import app.im.socket.Command;

import org.json.JSONObject;

final class FriendCheckRecvEndListener implements Command.RecvEndListener
{
	private BlacklistTask	task	= null;
	
	FriendCheckRecvEndListener(
	BlacklistTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onRecvEnd(JSONObject jsonObj)
	{
		task.nextStep();
	}
	
}
