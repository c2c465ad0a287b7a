/*
 * Marks a group message as failed when its action ends in failure, then posts that message's own
 * status-changed notification.
 */
package am.imsdk.c.message;

import am.imsdk.action.BaseAction;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTNotificationCenter;

final class GroupMsgFailedListener implements BaseAction.ActionFailedEndListener {

	private final IMTeamMsg teamMsg;
	private TeamMsgReceiver receiver;

	GroupMsgFailedListener(TeamMsgReceiver receiver,IMTeamMsg msg){
		this.teamMsg=msg;
	}

	@Override
	public final void onActionFailedEnd(String errorMsg) {
		// -1 is the failed status, in contrast to the 0 that a successful photo download sets.
		this.teamMsg.mStatus=-1;
		DTNotificationCenter.getInstance().postNotification(teamMsg.getSendStatusChangedNotificationKey(), teamMsg);

	}

}
