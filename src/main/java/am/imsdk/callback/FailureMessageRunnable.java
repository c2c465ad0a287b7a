package am.imsdk.callback;

import imsdk.data.IMMyself;

/**
 * Posts a failure message to the result listener, which must be non-null because nothing checks
 * it.
 */
final class FailureMessageRunnable implements Runnable {

	private final IMMyself.OnActionResultListener listener;
	private final String message;

	FailureMessageRunnable(IMMyself.OnActionResultListener listener, String message) {
		this.listener = listener;
		this.message = message;
	}

	@Override
	public final void run() {
		// The message is passed on unchanged, even when it is null or empty.
		listener.onFailure(message);
	}
}
