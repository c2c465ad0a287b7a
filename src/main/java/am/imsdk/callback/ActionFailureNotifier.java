/*
 * Reports GroupManager.lastError to the listener, reading that shared static field when run
 * executes rather than when the notifier is built.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class ActionFailureNotifier implements Runnable
{
	ActionFailureNotifier(IMMyself.OnActionListener a_Listener) {this.listener = a_Listener;}
	private final IMMyself.OnActionListener listener;

	@Override
	public final void run() {this.listener.onFailure(GroupManager.lastError);}
}
