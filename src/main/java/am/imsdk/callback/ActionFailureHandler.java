/*
 * Forwards an action's failure message unchanged to the caller's listener; when no listener was
 * given (null), the failure is dropped without effect.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class ActionFailureHandler implements BaseAction.ActionFailedListener
{
	ActionFailureHandler(IMMyself.OnActionListener a_Listener) {this.listener = a_Listener;}
	private final IMMyself.OnActionListener listener;

	@Override
	public final void onActionFailed(String a_ErrMsg)
	{
		if (this.listener != null)
		{
			this.listener.onFailure(a_ErrMsg);
		}
	}
}
