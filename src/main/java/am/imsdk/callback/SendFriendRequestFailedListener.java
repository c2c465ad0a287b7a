/*
 * Forwards the error text from a failed friend-request send to onFailure, and ignores a null
 * listener. It fills UserMsgSender's failedListener slot.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class SendFriendRequestFailedListener implements BaseAction.ActionFailedListener 
{
	private final IMMyself.OnActionListener actionListener;

	SendFriendRequestFailedListener(final IMMyself.OnActionListener actionListener) {
		super();
		this.actionListener = actionListener;
	}

	@Override
	public final void onActionFailed(final String error) {
		if (null != this.actionListener)
		{
			this.actionListener.onFailure(error);
		}
	}
}
