/*
 * Bridges audio sender events to a caller's OnActionListener through GroupManager's static notify
 * helpers. Each report is tagged with the action name "SendAudioToGroup" and the request time
 * given at construction. Only send success and the two failure events report anything; a
 * successful recording on its own reports nothing.
 */
package am.imsdk.callback;

import am.imsdk.model.IMAudioSender;

import imsdk.data.IMMyself;

final class AudioSendCallback implements IMAudioSender.OnAudioSenderListener
{
	private final IMMyself.OnActionListener listener;
	/**
	 * Handed unchanged to every GroupManager notify call, so all reports for one send carry the
	 * same time.
	 */
	private final long requestTime;
	
	AudioSendCallback(IMMyself.OnActionListener l, long aRequestTime)
	{
		listener = l;
		requestTime = aRequestTime;
	}
	
	@Override
	public final void onRecordSuccess() 
	{
		
	}
	
	@Override
	public final void onRecordFailure(String errorMsg)
	{
		// Recording and sending failures both report GroupManager.lastError rather than errorMsg.
		GroupManager.notifyFailureWithLastError(listener, "SendAudioToGroup", requestTime);
	}
	
	@Override
	public final void onSendSuccess() 
	{
		GroupManager.notifySuccess(listener, "SendAudioToGroup", requestTime);
	}
	
	@Override
	public final void onSendFailure(String errorMsg)
	{
		GroupManager.notifyFailureWithLastError(listener, "SendAudioToGroup", requestTime);
	}
}
