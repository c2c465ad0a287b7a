/*
 * Runs when the agree message send ends: finishes the task if the friend list reply came first,
 * otherwise records that this half is over.
 */
package am.imsdk.relation.action;

import am.imsdk.action.BaseAction;

final class AgreeActionDoneListener implements BaseAction.ActionDoneEndListener
{
	private AgreeFriendRequestTask	task	= null;
	
	AgreeActionDoneListener(
	AgreeFriendRequestTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onActionDoneEnd()
	{
		if (task.actionDone)
		{
			task.finish();
		}
		else
		{
			task.recvDone = true;
		}
	}
}
