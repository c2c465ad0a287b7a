/*
 * Moves the blacklist task from step 3 to step 4 once the blacklist message send ends.
 */
package am.imsdk.relation.action;

import am.imsdk.action.BaseAction;

final class BlacklistActionDoneListener implements BaseAction.ActionDoneEndListener
{
	private BlacklistTask	task	= null;
	
	BlacklistActionDoneListener(
	BlacklistTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onActionDoneEnd()
	{
		task.nextStep();
	}
}
