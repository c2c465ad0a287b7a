/*
 * Turns a socket command failure into one onFailure message, matching CommonFailureHandler case by
 * case.
 */
package am.imsdk.callback;

import app.im.socket.Command;

import imsdk.data.IMMyself;

import org.json.JSONObject;

final class CommonFailureHandlerB implements Command.FailureListener
{
	CommonFailureHandlerB(IMMyself.OnActionListener a_Listener) {this.listener = a_Listener;}
	private final IMMyself.OnActionListener listener;

	@Override
	public final void onCommonFailed(Command.CommonFailure a_Failure, long a_Code, JSONObject a_ErrData)
	{
		// The else binds to the inner if, so a null listener skips both messages; a receive error
		// sends the error JSON, or "Error Code: N" when there is none.
		if (this.listener != null)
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
