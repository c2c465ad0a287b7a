/*
 * Runnable that reports a named action's failure, its reason and its start time to the global
 * listener in IMMyselfFacade, which must be set when it runs.
 */
package am.imsdk.callback;

final class GlobalActionFailureNotifier implements Runnable {

	private final String actionName;
	private final String reason;
	private final long startTime;

	GlobalActionFailureNotifier(String actionName, String reason,
			long startTime) {
		this.actionName = actionName;
		this.reason = reason;
		this.startTime = startTime;
	}

	@Override
	public final void run() {
		IMMyselfFacade.sListener.onActionFailure(actionName, reason, startTime);
	}
}
