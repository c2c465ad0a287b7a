package am.imsdk.callback;

import java.util.Observable;
import java.util.Observer;

/**
 * Reports a recording that was stopped and sent to the global listener; the data is the start
 * time of the send, when given.
 */
final class AudioStopSuccessObserver implements Observer {

	@Override
	public final void update(Observable observable, Object data) {
		// Without a Long start time, 0 is passed as the start time.
		long startTime = data instanceof Long ? ((Long) data).longValue() : 0;
		IMMyselfFacade.commonActionSuccess(null, "SendAudio", startTime);
	}
}
