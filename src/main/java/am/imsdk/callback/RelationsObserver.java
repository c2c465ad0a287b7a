package am.imsdk.callback;

import java.util.Observable;
import java.util.Observer;

/**
 * Fires on relations initialization. It calls every set listener in a fixed order: events, init,
 * friends list, blacklist, relations data.
 */
final class RelationsObserver implements Observer
{
    @Override
    public final void update(Observable observable, Object data)
    {
        if (null != RelationsApi.relationsEventListener)
        {
            RelationsApi.relationsEventListener.onInitialized();
        }
        if (null != RelationsApi.initializedListener)
        {
            RelationsApi.initializedListener.onInitialized();
        }
        if (null != RelationsApi.friendsListChangedListener)
        {
            RelationsApi.friendsListChangedListener.onDataChanged();
        }
        if (null != RelationsApi.blacklistChangedListener)
        {
            RelationsApi.blacklistChangedListener.onDataChanged();
        }
        if (null != RelationsApi.friendListListener)
        {
            RelationsApi.friendListListener.onDataChanged();
        }
    }
}
