/*
 * Fails the blacklist task with the sender's error text when the blacklist message can't be sent.
 */
package am.imsdk.relation.action;

import am.imsdk.action.BaseAction;

final class BlacklistActionFailedListener implements BaseAction.ActionFailedListener
{
	private BlacklistTask	task	= null;
	
	BlacklistActionFailedListener(
	BlacklistTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onActionFailed(String msg)
	{
		task.failWithMessage(msg);
	}
}
