/*
 * On the step-4 blacklist update reply, advances the task beyond its last step without reading the
 * reply.
 */
package am.imsdk.relation.action;

import app.im.socket.Command;

import org.json.JSONObject;

final class BlacklistAddRecvEndListener implements Command.RecvEndListener
{
	private BlacklistTask	task	= null;
	
	BlacklistAddRecvEndListener(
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
