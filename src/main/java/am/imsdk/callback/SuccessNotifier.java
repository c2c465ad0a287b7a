/*
 * Runnable that calls onSuccess on the stored listener, which must be non-null.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class SuccessNotifier implements Runnable {

	private final IMMyself.OnActionListener listener;

	SuccessNotifier(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.onSuccess();
	}
}
