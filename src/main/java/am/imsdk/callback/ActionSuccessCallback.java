/*
 * Turns an action's done-end event into onSuccess on the wrapped OnActionListener, and skips the
 * call when no listener was given.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class ActionSuccessCallback implements BaseAction.ActionDoneEndListener
{
	private final IMMyself.OnActionListener listener;
	
	ActionSuccessCallback(IMMyself.OnActionListener l)
	{
		listener = l;
	}
	
	@Override
	public final void onActionDoneEnd() 
	{
		if (null != listener)
		{
			listener.onSuccess();
		}
	}
}
