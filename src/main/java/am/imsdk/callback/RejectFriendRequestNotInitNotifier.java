/*
 * rejectFriendRequest posts this when the relations module is not initialized. It reports
 * RelationsApi.lastError, read at run time, to onFailure.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class RejectFriendRequestNotInitNotifier implements Runnable {

	RejectFriendRequestNotInitNotifier(final IMMyself.OnActionListener actionListener) {
		super();
		this.actionListener = actionListener;
	}

	@Override
	public final void run() {
		this.actionListener.onFailure(RelationsApi.lastError);
	}

	private final IMMyself.OnActionListener actionListener;
}
