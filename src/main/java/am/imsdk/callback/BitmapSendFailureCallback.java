/*
 * Reports a bitmap send's final failure, with the same error text, to two targets. First the
 * per-call progress listener is told, then the global GroupManager.groupActionsListener, under
 * "SendBitmap" with the stored request ID. Either target may be null and is then skipped.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class BitmapSendFailureCallback implements BaseAction.ActionFailedEndListener
{
	private final IMMyself.OnActionProgressListener listener;
	private final long requestId;
	
	BitmapSendFailureCallback(IMMyself.OnActionProgressListener l, long aRequestId)
	{
		listener = l;
		requestId = aRequestId;
	}
	
	@Override
	public final void onActionFailedEnd(String errorMsg)
	{
		if (null != listener)
		{
			listener.onFailure(errorMsg);
		}
		
		if (null != GroupManager.groupActionsListener)
		{
			GroupManager.groupActionsListener.onActionFailure("SendBitmap", errorMsg, requestId);
		}
	}
}
