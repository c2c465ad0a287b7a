package am.imsdk.callback;

import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

/**
 * Forwards an agreed friend request, with sender and server time, to the relations listener.
 */
final class FriendAgreeObserver implements Observer
{
	@Override
	public final void update(Observable observable, Object data)
	{
		// Anything other than an IMUserMsg is logged and ignored.
		if (!(data instanceof IMUserMsg))
		{
			DTLog.e("!(data instanceof IMUserMsg)");
			return;
		}

		// With no listener registered, the message is dropped.
		if (RelationsApi.relationsEventListener == null)
		{
			return;
		}

		final IMUserMsg userMsg = (IMUserMsg) data;
		// Only the sender and server time are passed on. Login status and receiver are not checked
		// here.
		RelationsApi.relationsEventListener.onReceiveAgreeToFriendRequest(userMsg.mFromCustomUserID, userMsg.mServerSendTime);
	}
}
