package am.imsdk.callback;

import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

/**
 * Data that is not an IMUserMsg is only logged. With no event listener set, the request is dropped
 * silently.
 */
final class FriendRequestReceivedObserver implements Observer 
{
    @Override
    public final void update(final Observable observable, final Object data)
    {
        if (!(data instanceof IMUserMsg))
        {
            DTLog.e("!(data instanceof IMUserMsg)");
        }
        else if (null == RelationsApi.relationsEventListener)
        {
            return;
        }
        else
        {
            final IMUserMsg userMsg = (IMUserMsg) data;
            // Passes the server send time, not the client time, so the receiver sees the server's
            // clock. The listener takes the sender first, then the request text.
            RelationsApi.relationsEventListener.onReceiveFriendRequest(userMsg.mFromCustomUserID,
                    userMsg.mContent,
                    userMsg.mServerSendTime);
        }
    }
}
