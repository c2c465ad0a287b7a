package am.imsdk.callback;

import imsdk.data.IMMyself;

/**
 * Reports GroupManager.lastError as read at run time to the result listener.
 */
final class ResultFailureNotifierB implements Runnable 
{
	private final IMMyself.OnActionResultListener listener;
	
	ResultFailureNotifierB(IMMyself.OnActionResultListener l)
	{
		listener = l;
	}
	
	@Override
	public final void run()
	{
		listener.onFailure(GroupManager.lastError);
	}
}
