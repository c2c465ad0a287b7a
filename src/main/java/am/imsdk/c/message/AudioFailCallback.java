/*
 * Failure listener set on audio downloads; its handler takes no action when a download fails.
 */
package am.imsdk.c.message;

import am.imsdk.action.BaseAction;

final class AudioFailCallback implements BaseAction.ActionFailedListener
{
	private UserMsgReceiver msgReceiver;

	AudioFailCallback(UserMsgReceiver receiver)
	{
		super();
	}

	@Override
	public final void onActionFailed(String actionName)
	{
	}
}
