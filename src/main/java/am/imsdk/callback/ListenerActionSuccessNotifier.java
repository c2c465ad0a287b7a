/*
 * Runnable that reports a named action's success and start time to the global IMMyselfFacade
 * listener, which must be non-null when it runs.
 */
package am.imsdk.callback;

final class ListenerActionSuccessNotifier implements Runnable {

	private final String actionName;

	private final long startTime;

	ListenerActionSuccessNotifier(String actionName, long startTime) {
		this.actionName = actionName;
		this.startTime = startTime;
	}

	@Override
	public final void run() {
		IMMyselfFacade.sListener.onActionSuccess(actionName,
				startTime);
	}
}
