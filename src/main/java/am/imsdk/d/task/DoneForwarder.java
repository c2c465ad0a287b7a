/*
 * Forwards an action's completion to its UserMsgSender by calling finish.
 */
package am.imsdk.d.task;

import am.imsdk.action.BaseAction;

final class DoneForwarder implements BaseAction.ActionDoneEndListener {

	private UserMsgSender owner;

	DoneForwarder(UserMsgSender owner) {
		this.owner = owner;
	}

	@Override
	public final void onActionDoneEnd() {
		this.owner.finish();
	}
}
