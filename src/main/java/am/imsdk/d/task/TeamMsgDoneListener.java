/*
 * Finishes the owning SendTeamFileMsgTask once its inner SendTeamMsgTask has completed
 * successfully.
 */
package am.imsdk.d.task;

import am.imsdk.action.BaseAction.ActionDoneEndListener;

final class TeamMsgDoneListener implements ActionDoneEndListener {
	private SendTeamFileMsgTask owner;

	TeamMsgDoneListener(SendTeamFileMsgTask owner) {
		this.owner = owner;
	}

	@Override
	public final void onActionDoneEnd() {
		owner.finish();
	}
}
