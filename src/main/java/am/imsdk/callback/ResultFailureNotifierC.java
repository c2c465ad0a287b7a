/*
 * Runnable that reports a fixed Chinese failure text to the result listener instead of
 * GroupManager.lastError. The listener must be non-null.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class ResultFailureNotifierC implements Runnable 
{
	private final IMMyself.OnActionResultListener listener;
	
	ResultFailureNotifierC(IMMyself.OnActionResultListener l)
	{
		listener = l;
	}
	
	@Override
	public final void run()
	{
		listener.onFailure("正在创建群");
	}
}
