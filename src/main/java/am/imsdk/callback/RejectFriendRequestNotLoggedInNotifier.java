/*
 * rejectFriendRequest posts this before login. It passes RelationsApi.lastError, read when it
 * runs, to a listener that was checked as non-null before posting.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class RejectFriendRequestNotLoggedInNotifier implements Runnable {

	RejectFriendRequestNotLoggedInNotifier(final IMMyself.OnActionListener actionListener) {
		super();
		this.actionListener = actionListener;
	}

	@Override
	public final void run() {
		this.actionListener.onFailure(RelationsApi.lastError);
	}

	private final IMMyself.OnActionListener actionListener;
}
