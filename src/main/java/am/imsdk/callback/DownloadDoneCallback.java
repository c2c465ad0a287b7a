package am.imsdk.callback;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.FileDownloader;

import imsdk.data.IMMyself;

/**
 * Hands the downloaded bytes of the finished task to the listener; a null listener is allowed.
 */
final class DownloadDoneCallback implements BaseAction.ActionDoneEndListener
{
	private final IMMyself.OnActionDownloadProgressListener listener;
	private final FileDownloader task;

	DownloadDoneCallback(IMMyself.OnActionDownloadProgressListener l, FileDownloader task)
	{
		listener = l;
		this.task = task;
	}

	@Override
	public final void onActionDoneEnd()
	{
		if (null != listener)
		{
			// task.buffer is read at the end of the action, so it is the buffer as the task left
			// it.
			listener.onSuccess(task.buffer);
		}
	}
}
