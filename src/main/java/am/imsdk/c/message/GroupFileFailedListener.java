/*
 * Sends an acknowledgement for a group file message through the receiver when its download fails.
 */
package am.imsdk.c.message;

import am.imsdk.action.BaseAction;
import am.imsdk.model.amimteam.IMTeamMsg;

final class GroupFileFailedListener implements BaseAction.ActionFailedEndListener {
	private final IMTeamMsg teamMsg;
	private TeamMsgReceiver receiver;

	GroupFileFailedListener(TeamMsgReceiver receiver,IMTeamMsg msg){
		this.receiver=receiver;
		this.teamMsg=msg;
	}

	@Override
	public final void onActionFailedEnd(String errorMsg) {
		// The error text is ignored, so the acknowledgement goes out whatever the cause.
		this.receiver.sendAck(this.teamMsg);
	}

}
