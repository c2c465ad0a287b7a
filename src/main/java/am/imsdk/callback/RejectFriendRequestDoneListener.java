/*
 * Adapts a finished reject-friend-request send to the caller's listener: it calls onSuccess, and
 * does nothing when RelationsApi was given a null listener.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class RejectFriendRequestDoneListener implements BaseAction.ActionDoneEndListener 
{
	private final IMMyself.OnActionListener actionListener;

	RejectFriendRequestDoneListener(final IMMyself.OnActionListener actionListener) {
		super();
		this.actionListener = actionListener;
	}

	@Override
	public final void onActionDoneEnd() {
		if (null != this.actionListener)
		{
			this.actionListener.onSuccess();
		}
	}
}
