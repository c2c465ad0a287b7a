package am.imsdk.callback;

import java.util.Observable;
import java.util.Observer;

/**
 * Any user data change refreshes both the blacklist and friend list listeners.
 */
final class UserDataChangedObserver implements Observer
{
	@Override
	public final void update(Observable arg0, Object arg1)
	{
		if (RelationsApi.friendsListChangedListener != null)
		{
			RelationsApi.friendsListChangedListener.onDataChanged();
		}

		if (RelationsApi.friendListListener != null)
		{
			RelationsApi.friendListListener.onDataChanged();
		}
	}
}
