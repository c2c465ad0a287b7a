/*
 * Forwards an action's failure text unchanged to the wrapped OnActionListener's onFailure. A null
 * listener turns the callback into a no-op.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class ActionFailedCallbackB implements BaseAction.ActionFailedListener
{
	private final IMMyself.OnActionListener listener;
	
	ActionFailedCallbackB(IMMyself.OnActionListener o)
	{
		listener = o;
	}
	
	@Override
	public final void onActionFailed(String errorMsg)
	{
		if (null != listener)
		{
			listener.onFailure(errorMsg);
		}
	}
}
