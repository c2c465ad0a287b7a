package am.imsdk.callback;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

/**
 * Scales download progress from a 0 to 100 range to 0 to 1, e.g. 45 becomes 0.45.
 */
final class DownloadProgressCallback implements BaseAction.ProgressListener
{
	private final IMMyself.OnActionDownloadProgressListener listener;

	DownloadProgressCallback(IMMyself.OnActionDownloadProgressListener l)
	{
		listener = l;
	}

	@Override
	public final void onProgress(double progress)
	{
		if (null != listener)
		{
			// A value of 100 reaches the listener as 1.0, meaning the download is complete.
			listener.onProgress(progress / 100d);
		}
	}
}
