/*
 * Adapts a BaseAction failure event to an IMMyself.OnActionListener and passes the error text on
 * unchanged. When no listener was given, the failure is dropped without any report.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class ActionFailedCallback implements BaseAction.ActionFailedListener
{
	private final IMMyself.OnActionListener listener;
	
	ActionFailedCallback(IMMyself.OnActionListener l)
	{
		listener = l;
	}
	
	@Override
	public final void onActionFailed(String errorMsg)
	{
		if (null == listener)
		{
			return;
		}
		
		listener.onFailure(errorMsg);
	}
}
