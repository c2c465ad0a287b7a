/*
 * Adapts a finished agree-friend-request task to the caller's listener: it reports success through
 * onSuccess, and does nothing when RelationsApi was given a null listener.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class AgreeFriendRequestDoneListener implements BaseAction.ActionDoneEndListener 
{
	private final IMMyself.OnActionListener actionListener;

	AgreeFriendRequestDoneListener(final IMMyself.OnActionListener actionListener) {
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
