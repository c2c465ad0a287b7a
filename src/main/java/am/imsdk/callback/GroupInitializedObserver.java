/*
 * Relays the group-initialized notification to GroupManager's two static listeners, the group
 * events listener first and then the initialized listener, skipping whichever is null.
 */
package am.imsdk.callback;

import java.util.Observable;
import java.util.Observer;

final class GroupInitializedObserver implements Observer {
	
	@Override
	public final void update(Observable observable,
			Object data) {
		if (GroupManager.groupEventsListener != null)
			GroupManager.groupEventsListener.onInitialized();
		if (GroupManager.initializedListener != null)
			GroupManager.initializedListener.onInitialized();
	}
}
