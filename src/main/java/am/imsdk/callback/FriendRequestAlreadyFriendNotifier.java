/*
 * sendFriendRequest posts this when the target is already in the friends list. It reports
 * RelationsApi.lastError, read at run time, to onFailure.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class FriendRequestAlreadyFriendNotifier implements Runnable {

	FriendRequestAlreadyFriendNotifier(final IMMyself.OnActionListener actionListener) {
		super();
		this.actionListener = actionListener;
	}

	@Override
	public final void run() {
		this.actionListener.onFailure( RelationsApi.lastError);
	}

	private final IMMyself.OnActionListener actionListener;
}
