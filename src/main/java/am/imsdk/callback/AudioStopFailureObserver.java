package am.imsdk.callback;

import java.util.Observable;
import java.util.Observer;

/**
 * Reports a recording that could not be stopped and sent to the global listener; the data is the
 * reason, when given.
 */
final class AudioStopFailureObserver implements Observer {

	@Override
	public final void update(Observable observable, Object data) {
		// A missing or non-string reason becomes an empty string, never null.
		String reason = data instanceof String ? (String) data : "";
		IMMyselfFacade.commonActionFailure(null, "SendAudio", 0, reason);
	}
}
