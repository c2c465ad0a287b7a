/*
 * Success callback for a socket command: the received JSON is ignored, and only the fact that the
 * command finished matters here.
 */
package am.imsdk.callback;

import app.im.socket.Command;

import imsdk.data.IMMyself;

import org.json.JSONObject;

/**
 * On success, notifies the caller, then refreshes the friends-list-changed and data-changed listeners.
 */
final class CommonSuccessHandler implements Command.RecvEndListener
{
	CommonSuccessHandler(IMMyself.OnActionListener a_Listener) {this.listener = a_Listener;}
	private final IMMyself.OnActionListener listener;

	@Override
	public final void onRecvEnd(JSONObject a_Data)
	{
		if (this.listener != null)
		{
			this.listener.onSuccess();
		}

		// The static RelationsApi listeners are read at this moment, so only ones registered by
		// then are refreshed; each null one is skipped.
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
