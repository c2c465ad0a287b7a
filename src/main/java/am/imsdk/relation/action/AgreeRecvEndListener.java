/*
 * Handles the friend list update reply: posts BuildFriendshipWithUser with the agree message, then
 * finishes the task if the message send already ended, otherwise records the reply.
 */
package am.imsdk.relation.action;

import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.t.DTNotificationCenter;

import app.im.socket.Command;

import org.json.JSONObject;

final class AgreeRecvEndListener implements Command.RecvEndListener
{
	private AgreeFriendRequestTask	task	= null;
	
	private final IMUserMsg         userMsg;
	
	AgreeRecvEndListener(
	AgreeFriendRequestTask task,
	IMUserMsg userMsg)
	{
		this.task = task;
		this.userMsg = userMsg;
	}
	
	@Override
	public void onRecvEnd(JSONObject jsonObj)
	{
		DTNotificationCenter.getInstance().postNotification("BuildFriendshipWithUser", userMsg);
		
		if (task.recvDone)
		{
			task.finish();
		}
		else
		{
			task.actionDone = true;
		}
	}
}
