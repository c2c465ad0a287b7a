/*
 * Forwards the error text from a failed agree-friend-request task to the caller's onFailure, and
 * skips the call for a null listener. It fills the task's failedEndListener slot.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class AgreeFriendRequestFailedListener implements BaseAction.ActionFailedEndListener 
{
	private final IMMyself.OnActionListener actionListener;

	AgreeFriendRequestFailedListener(final IMMyself.OnActionListener actionListener) {
		super();
		this.actionListener = actionListener;
	}

	@Override
	public final void onActionFailedEnd(final String error) {
		if (null != this.actionListener)
		{
			this.actionListener.onFailure(error);
		}
	}
}
