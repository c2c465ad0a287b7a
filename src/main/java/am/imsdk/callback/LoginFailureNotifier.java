/*
 * Reports GroupManager.lastError, read at run time, through the listener's onFailure.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class LoginFailureNotifier implements Runnable
{
	LoginFailureNotifier(IMMyself.OnActionListener a_Listener) {this.listener = a_Listener;}
	private final IMMyself.OnActionListener listener;

	@Override
	public final void run() {this.listener.onFailure(GroupManager.lastError);}
}
