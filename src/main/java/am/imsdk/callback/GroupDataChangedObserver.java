package am.imsdk.callback;

import java.util.Observable;
import java.util.Observer;

/**
 * Refreshes the friend request and friend list listeners whatever the notification data.
 */
final class GroupDataChangedObserver implements Observer
{
	@Override public final void update(Observable arg0, Object arg1)
	{
		if (RelationsApi.blacklistChangedListener != null) RelationsApi.blacklistChangedListener.onDataChanged();
		if (RelationsApi.friendListListener != null) RelationsApi.friendListListener.onDataChanged();
	}
}
