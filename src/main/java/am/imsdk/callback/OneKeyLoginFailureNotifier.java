/*
 * Runnable that reports RelationsApi.lastError, read at run time, to the listener's onFailure
 * callback.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class OneKeyLoginFailureNotifier implements Runnable
{
	OneKeyLoginFailureNotifier(IMMyself.OnActionListener a_Listener) {this.listener = a_Listener;}
	private final IMMyself.OnActionListener listener;

	@Override
	public final void run() {this.listener.onFailure(RelationsApi.lastError);}
}
