/*
 * Forwards an upload failure to the owning SendTeamFileMsgTask, which then fails with the
 * uploader's reason.
 */
package am.imsdk.d.task;

import am.imsdk.action.BaseAction.ActionFailedEndListener;

final class TeamFileFailListener implements ActionFailedEndListener {
	private SendTeamFileMsgTask owner;

	TeamFileFailListener(SendTeamFileMsgTask owner) {
		this.owner = owner;
	}

	@Override
	public final void onActionFailedEnd(String reason) {
		this.owner.failWithMessage(reason);
	}
}
