/*
 * Failure listener whose constructor and onCommonFailed body are empty, so a reported failure
 * causes no logging, notification or state change.
 */
package am.imsdk.c.message;

import app.im.socket.Command;

import org.json.JSONObject;

final class ReceiveFailedCallback implements Command.FailureListener {
	private UserMsgReceiver owner;
	ReceiveFailedCallback(UserMsgReceiver owner){
	}
	
	@Override
	public void onCommonFailed(Command.CommonFailure enumErrType, long errorcode, JSONObject errorJsonObject) {
	}
}
