package am.imsdk.callback;

import imsdk.data.IMMyself;

/**
 * Reports GroupManager.lastError, read at run time, to the listener.
 */
final class FailureNotifierF implements Runnable 
{
	private final IMMyself.OnActionListener listener;
	
	FailureNotifierF(IMMyself.OnActionListener l)
	{
		listener = l;
	}
	
	@Override
	public final void run()
	{
		listener.onFailure(GroupManager.lastError);
	}
}
