/*
 * Reports a rejected friend request, taken from an IMUserMsg notification, to the relations-event
 * listener together with the server send time.
 */
package am.imsdk.callback;

import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

final class FriendRequestRejectObserver implements Observer
{
	@Override
	public final void update(Observable observable, Object data)
	{
		// Data of the wrong type is logged and dropped; with no relations-event listener
		// registered, the message is never cast.
		if (!(data instanceof IMUserMsg))
		{
			DTLog.e("!(data instanceof IMUserMsg)");
			return;
		}

		if (RelationsApi.relationsEventListener == null)
		{
			return;
		}

		final IMUserMsg userMsg = (IMUserMsg) data;
		// The listener takes the sender first, then the reason.
		RelationsApi.relationsEventListener.onReceiveRejectToFriendRequest(userMsg.mFromCustomUserID, userMsg.mContent, userMsg.mServerSendTime);
	}
}
