/*
 * agreeFriendRequest posts this when the relations module is not initialized. It passes
 * RelationsApi.lastError, read at run time, to a listener that was checked as non-null before
 * posting.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class AgreeFriendRequestNotInitNotifier implements Runnable {

	AgreeFriendRequestNotInitNotifier(final IMMyself.OnActionListener actionListener) {
		super();
		this.actionListener = actionListener;
	}

	@Override
	public final void run() {
		this.actionListener.onFailure(RelationsApi.lastError);
	}

	private final IMMyself.OnActionListener actionListener;
}
