/*
 * Success callback for a socket command whose reply JSON goes unused; it differs from
 * CommonSuccessHandler only in refreshing the blacklist listener instead of the friends-list one.
 */
package am.imsdk.callback;

import app.im.socket.Command;

import imsdk.data.IMMyself;

import org.json.JSONObject;

/**
 * On success, notifies the caller and then refreshes the blacklist-changed and data-changed listeners.
 */
final class CommonSuccessHandlerB implements Command.RecvEndListener
{
	CommonSuccessHandlerB(IMMyself.OnActionListener a_Listener) {this.listener = a_Listener;}
	private final IMMyself.OnActionListener listener;

	@Override
	public final void onRecvEnd(JSONObject a_Data)
	{
		// The caller is told first, so its onSuccess runs before any RelationsApi listener
		// refresh.
		if (this.listener != null)
		{
			this.listener.onSuccess();
		}

		if (RelationsApi.blacklistChangedListener != null)
		{
			RelationsApi.blacklistChangedListener.onDataChanged();
		}

		if (RelationsApi.friendListListener != null)
		{
			RelationsApi.friendListListener.onDataChanged();
		}
	}
}
