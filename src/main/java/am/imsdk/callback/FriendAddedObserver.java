/*
 * Reacts to a friend-added notification carrying an IMUserMsg: it records the other user as a
 * private friend, tells the relations-event listener, then refreshes the friends-list listeners.
 */
package am.imsdk.callback;

import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.userslist.IMPrivateFriendsMgr;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

final class FriendAddedObserver implements Observer
{
	@Override public final void update(Observable arg0, Object arg1)
	{
		if (!(arg1 instanceof IMUserMsg)) {DTLog.e("!(data instanceof IMUserMsg)");return;}
		// The friend insert and the event both depend on relationsEventListener being set; the two
		// list refreshes below run either way.
		if (RelationsApi.relationsEventListener != null)
		{
			IMUserMsg UserMSG = (IMUserMsg)arg1;
			IMPrivateFriendsMgr.getInstance().insert(UserMSG.getOppositeCustomUserID());
			RelationsApi.relationsEventListener.onBuildFriendshipWithUser(UserMSG.getOppositeCustomUserID(), UserMSG.mServerSendTime);
		}
		if (RelationsApi.friendsListChangedListener != null) RelationsApi.friendsListChangedListener.onDataChanged();

		if (RelationsApi.friendListListener != null) RelationsApi.friendListListener.onDataChanged();
	}
}
