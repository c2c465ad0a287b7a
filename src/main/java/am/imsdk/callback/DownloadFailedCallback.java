package am.imsdk.callback;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

/**
 * Passes the download's error text to the listener; a null listener is allowed.
 */
final class DownloadFailedCallback implements BaseAction.ActionFailedListener
{
	private final IMMyself.OnActionDownloadProgressListener listener;

	DownloadFailedCallback(IMMyself.OnActionDownloadProgressListener l)
	{
		listener = l;
	}

	@Override
	public final void onActionFailed(String errorMsg)
	{
		// Only the listener is told; this callback records no last error.
		if (null != listener)
		{
			listener.onFailure(errorMsg);
		}
	}
}
