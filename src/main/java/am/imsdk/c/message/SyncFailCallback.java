/*
 * Failure listener set on each receive task; its handler takes no action when the task fails.
 */
package am.imsdk.c.message;

import am.imsdk.action.BaseAction;

final class SyncFailCallback implements BaseAction.ActionFailedListener
{
	private UserMsgReceiver msgReceiver;

	SyncFailCallback(UserMsgReceiver receiver)
	{
		super();
	}

	@Override
	public final void onActionFailed(String actionName)
	{
	}
}
