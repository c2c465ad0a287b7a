/*
 * Turns a socket command failure into a single onFailure message for the caller, and does nothing
 * when no listener was given.
 */
package am.imsdk.callback;

import app.im.socket.Command;

import imsdk.data.IMMyself;

import org.json.JSONObject;

final class CommonFailureHandler implements Command.FailureListener
{
	CommonFailureHandler(IMMyself.OnActionListener a_Listener) {this.listener = a_Listener;}
	private final IMMyself.OnActionListener listener;

	@Override
	public final void onCommonFailed(Command.CommonFailure a_Failure, long a_Code, JSONObject a_ErrData)
	{
		if (this.listener == null) return;

		// A receive error carries server data, so its JSON text is sent, or "Error Code: 404" for
		// code 404 with no data; any other failure becomes "Network Error."
		if (a_Failure == Command.CommonFailure.RecvError)
		{
			this.listener.onFailure(a_ErrData == null ? "Error Code: " + a_Code : a_ErrData.toString());
		}
		else
		{
			this.listener.onFailure("Network Error.");
		}
	}
}
