/*
 * Runnable that calls the listener's onFailure with the stored message; the listener must be
 * non-null when it runs.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class FailureNotifier implements Runnable {

	private final IMMyself.OnActionListener listener;
	private final String message;

	FailureNotifier(IMMyself.OnActionListener listener, String message) {
		this.listener = listener;
		this.message = message;
	}

	@Override
	public final void run() {
		listener.onFailure(message);
	}
}
