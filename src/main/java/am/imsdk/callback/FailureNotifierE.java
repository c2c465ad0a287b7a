package am.imsdk.callback;

import imsdk.data.IMMyself;

/**
 * Reports GroupManager.lastError, read at run time, to the listener.
 */
final class FailureNotifierE implements Runnable 
{
	private final IMMyself.OnActionListener listener;
	
	FailureNotifierE(IMMyself.OnActionListener l)
	{
		listener = l;
	}
	
	@Override
	public final void run()
	{
		listener.onFailure(GroupManager.lastError);
	}
}
