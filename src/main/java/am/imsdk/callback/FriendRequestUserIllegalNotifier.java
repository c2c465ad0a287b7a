/*
 * sendFriendRequest posts this when the target ID is illegal. It reports RelationsApi.lastError,
 * read when it runs, to onFailure.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

final class FriendRequestUserIllegalNotifier implements Runnable {

	FriendRequestUserIllegalNotifier( final IMMyself.OnActionListener actionListener) {
		super();
		this.actionListener = actionListener;
	}

	@Override
	public final void run() {
		this.actionListener.onFailure(RelationsApi.lastError);
	}
	
	private final IMMyself.OnActionListener actionListener;
	
}
