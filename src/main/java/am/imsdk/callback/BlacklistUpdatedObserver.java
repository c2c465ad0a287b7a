package am.imsdk.callback;

import java.util.Observable;
import java.util.Observer;

/**
 * Refreshes the blacklist-changed and data-changed listeners whatever the notification data.
 */
final class BlacklistUpdatedObserver implements Observer
{
	@Override public final void update(Observable arg0, Object arg1)
	{
		// The general friend list listener is told as well, after the blacklist listener.
		if (RelationsApi.blacklistChangedListener != null) RelationsApi.blacklistChangedListener.onDataChanged();
		if (RelationsApi.friendListListener != null) RelationsApi.friendListListener.onDataChanged();
	}
}
