package am.imsdk.callback;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

/**
 * Passes the final error text straight to the result listener; a null listener makes this a
 * no-op.
 */
final class ActionFailedEndCallback2 implements BaseAction.ActionFailedEndListener
{
	private final IMMyself.OnActionResultListener listener;

	ActionFailedEndCallback2(IMMyself.OnActionResultListener l)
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

		// The error text reaches the listener unchanged; nothing else happens on failure.
		listener.onFailure(errorMsg);
	}
}
