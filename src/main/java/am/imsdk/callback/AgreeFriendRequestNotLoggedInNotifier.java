/*
 * agreeFriendRequest posts this before login. It reports RelationsApi.lastError, read when it
 * runs, to onFailure, and RelationsApi posts it only when the listener is non-null.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class AgreeFriendRequestNotLoggedInNotifier implements Runnable {

	AgreeFriendRequestNotLoggedInNotifier(final IMMyself.OnActionListener actionListener) {
		super();
		this.actionListener = actionListener;
	}

	@Override
	public final void run() {
		this.actionListener.onFailure(RelationsApi.lastError);
	}

	private final IMMyself.OnActionListener actionListener;
}
