/*
 * sendFriendRequest posts this when the request text fails validation. It passes
 * RelationsApi.lastError, read when it runs, to onFailure.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class FriendRequestTextIllegalNotifier implements Runnable {

	FriendRequestTextIllegalNotifier( final IMMyself.OnActionListener actionListener) {
		super();
		this.actionListener = actionListener;
	}

	@Override
	public final void run() {
		this.actionListener.onFailure(RelationsApi.lastError);
	}
	
	private final IMMyself.OnActionListener actionListener;
	
}
