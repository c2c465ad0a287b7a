/*
 * Ends a successful action by calling the caller's onSuccess, which is skipped for a null
 * listener, before any RelationsApi listener is told.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

/**
 * On success, notifies the caller and then refreshes the blacklist-changed and data-changed listeners.
 */
final class ActionSuccessHandler implements BaseAction.ActionDoneEndListener
{
	ActionSuccessHandler(IMMyself.OnActionListener a_Listener) {this.listener = a_Listener;}
	private final IMMyself.OnActionListener listener;

	@Override
	public final void onActionDoneEnd()
	{
		if (this.listener != null)
		{
			this.listener.onSuccess();
		}

		// The static RelationsApi listeners are read when the action ends, so only those
		// registered by then are refreshed; each null one is skipped.
		if (RelationsApi.blacklistChangedListener != null)
		{
			RelationsApi.blacklistChangedListener.onDataChanged();
		}

		if (RelationsApi.friendListListener != null)
		{
			RelationsApi.friendListListener.onDataChanged();
		}
	}
}
