package am.imsdk.callback;

import imsdk.data.IMMyself;

/**
 * Reports GroupManager.lastError, read at run time, to the listener.
 */
final class FailureNotifierG implements Runnable 
{
	private final IMMyself.OnActionListener listener;
	
	FailureNotifierG(IMMyself.OnActionListener l)
	{
		listener = l;
	}
	
	@Override
	public final void run()
	{
		listener.onFailure(GroupManager.lastError);
	}
}
