/*
 * rejectFriendRequest posts this when the target is the current user. It passes
 * RelationsApi.lastError, read when it runs, to onFailure.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class RejectToSelfNotifier implements Runnable {

	RejectToSelfNotifier(final IMMyself.OnActionListener actionListener) {
		super();
		this.actionListener = actionListener;
	}

	@Override
	public final void run() {
		this.actionListener.onFailure(RelationsApi.lastError);
	}

	private final IMMyself.OnActionListener actionListener;
}
