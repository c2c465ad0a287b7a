/*
 * Forwards download progress for a group image message as a notification that carries the message.
 */
package am.imsdk.c.message;

import am.imsdk.action.BaseAction;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTNotificationCenter;

final class GroupBitmapProgressListener implements BaseAction.ProgressListener {

	private final IMTeamMsg teamMsg;
	private TeamMsgReceiver receiver;

	GroupBitmapProgressListener(TeamMsgReceiver receiver,IMTeamMsg msg){
		this.teamMsg=msg;
	}

	@Override
	public final void onProgress(double p) {
		// The progress value p is dropped, so every call posts the same message object and
		// observers learn only that progress happened.
		DTNotificationCenter.getInstance().postNotification("IMReceiveBitmapProgressFromGroup",teamMsg);

	}

}
