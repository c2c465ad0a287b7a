/*
 * sendFriendRequest posts this when the target is the current user. It reports
 * RelationsApi.lastError, read at run time, to the listener.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class FriendRequestToSelfNotifier implements Runnable {

	FriendRequestToSelfNotifier(final IMMyself.OnActionListener actionListener) {
		super();
		this.actionListener = actionListener;
	}

	@Override
	public final void run() {
		this.actionListener.onFailure( RelationsApi.lastError);
	}

	private final IMMyself.OnActionListener actionListener;
}
