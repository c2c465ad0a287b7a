package am.imsdk.callback;

import app.im.socket.Command;

import imsdk.data.IMMyself;

import org.json.JSONObject;

/**
 * On success, notifies the caller and then refreshes the friend request and friend list listeners.
 */
final class CommonSuccessHandlerB implements Command.RecvEndListener
{
	CommonSuccessHandlerB(IMMyself.OnActionListener a_Listener) {this.listener = a_Listener;}
	private final IMMyself.OnActionListener listener;

	@Override
	public final void onRecvEnd(JSONObject a_Data)
	{
		if (this.listener != null)
		{
			this.listener.onSuccess();
		}

		if (RelationsApi.friendRequestListener != null)
		{
			RelationsApi.friendRequestListener.onDataChanged();
		}

		if (RelationsApi.friendListListener != null)
		{
			RelationsApi.friendListListener.onDataChanged();
		}
	}
}
