/*
 * Maps audio sender callbacks onto a single SendAudio result: a record or send failure reports
 * failure, and a send success reports success. Record success reports nothing, leaving the result
 * to the send callbacks. The failure text passed in is not forwarded.
 */
package am.imsdk.callback;

import am.imsdk.model.IMAudioSender;

import imsdk.data.IMMyself;

final class AudioSenderListener implements IMAudioSender.OnAudioSenderListener {

	private final IMMyself.OnActionListener listener;
	private final long startTime;

	AudioSenderListener(IMMyself.OnActionListener listener, long startTime) {
		this.listener = listener;
		this.startTime = startTime;
	}

	@Override
	public final void onRecordFailure(String arg) {
		IMMyselfFacade.commonActionFailure(listener, "SendAudio", startTime);
	}

	@Override
	public final void onRecordSuccess() {
	}

	@Override
	public final void onSendFailure(String arg) {
		IMMyselfFacade.commonActionFailure(listener, "SendAudio", startTime);
	}

	@Override
	public final void onSendSuccess() {
		IMMyselfFacade.commonActionSuccess(listener, "SendAudio", startTime);
	}
}
