package am.imsdk.callback;

import java.util.Observable;
import java.util.Observer;

/**
 * A friends list update refreshes both the friends-list-changed and data-changed listeners.
 */
final class FriendsListUpdatedObserver implements Observer
{
	@Override
	public final void update(Observable arg0, Object arg1)
	{
		if (RelationsApi.friendsListChangedListener != null)
		{
			RelationsApi.friendsListChangedListener.onDataChanged();
		}

		// BlacklistUpdatedObserver also calls this listener, so it hears about both kinds of
		// change.
		if (RelationsApi.friendListListener != null)
		{
			RelationsApi.friendListListener.onDataChanged();
		}
	}
}
