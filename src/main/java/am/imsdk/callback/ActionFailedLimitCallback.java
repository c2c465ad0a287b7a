/*
 * Passes an action's final failure to a result listener after rewriting some error texts. The
 * listener is called without a null check, so it must be non-null.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class ActionFailedLimitCallback implements BaseAction.ActionFailedEndListener
{
	private final IMMyself.OnActionResultListener listener;
	
	ActionFailedLimitCallback(IMMyself.OnActionResultListener l)
	{
		listener = l;
	}
	
	@Override
	public final void onActionFailedEnd(String errorMsg)
	{
		if (null != errorMsg)
		{
			// Matching is by substring, so "x errorCode:5" becomes "Has reached Limit", as does
			// any text containing it, such as "errorCode:52". A null message is passed on as null.
			if (errorMsg.contains("errorCode:5"))
			{
				errorMsg = "Has reached Limit";
			}
		}
		listener.onFailure(errorMsg);
	}
}
