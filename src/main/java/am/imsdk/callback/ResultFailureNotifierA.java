package am.imsdk.callback;

import imsdk.data.IMMyself;

/**
 * Reports the failure text held in GroupManager.lastError when run, not the value at construction.
 */
final class ResultFailureNotifierA implements Runnable 
{
	private final IMMyself.OnActionResultListener listener;
	
	ResultFailureNotifierA(IMMyself.OnActionResultListener l)
	{
		listener = l;
	}
	
	@Override
	public final void run()
	{
		listener.onFailure(GroupManager.lastError);
	}
}
