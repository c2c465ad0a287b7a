/*
 * Receive-end callback with an empty body, so any reply passed to it is ignored.
 */
package am.imsdk.c.message;

import app.im.socket.Command.RecvEndListener;
import org.json.JSONObject;

final class GroupRecvEmptyListener implements RecvEndListener {

	private TeamMsgReceiver receiver;

	GroupRecvEmptyListener(TeamMsgReceiver receiver){
	}

	@Override
	public final void onRecvEnd(JSONObject recv) {}

}
