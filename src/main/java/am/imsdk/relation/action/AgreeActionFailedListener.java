/*
 * Turns a failure of the agree message send into failure of the whole task, passing on the
 * sender's text unchanged.
 */
package am.imsdk.relation.action;

import am.imsdk.action.BaseAction;

final class AgreeActionFailedListener implements BaseAction.ActionFailedListener
{
	private AgreeFriendRequestTask	task	= null;
	
	AgreeActionFailedListener(
	AgreeFriendRequestTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onActionFailed(String msg)
	{
		task.failWithMessage(msg);
	}
}
