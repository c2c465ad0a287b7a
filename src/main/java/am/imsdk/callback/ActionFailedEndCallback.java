/*
 * Relays an action's final failure, which arrives through the ActionFailedEndListener hook, to the
 * wrapped listener's onFailure with the same text. A null listener means it is ignored.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class ActionFailedEndCallback implements BaseAction.ActionFailedEndListener
{
	private final IMMyself.OnActionListener listener;
	
	ActionFailedEndCallback(IMMyself.OnActionListener l)
	{
		listener = l;
	}
	
	@Override
	public final void onActionFailedEnd(String errorMsg)
	{
		if (null == listener)
		{
			return;
		}
		
		listener.onFailure(errorMsg);
	}
}
