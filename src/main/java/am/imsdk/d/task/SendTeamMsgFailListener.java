/*
 * Forwards a failure of the inner SendTeamMsgTask to the owning SendTeamFileMsgTask, which fails
 * with the same reason.
 */
package am.imsdk.d.task;

import am.imsdk.action.BaseAction.ActionFailedEndListener;

final class SendTeamMsgFailListener implements ActionFailedEndListener {
	private SendTeamFileMsgTask owner;

	SendTeamMsgFailListener(SendTeamFileMsgTask owner) {
		this.owner = owner;
	}

	@Override
	public final void onActionFailedEnd(String reason) {
		this.owner.failWithMessage(reason);
	}
}
