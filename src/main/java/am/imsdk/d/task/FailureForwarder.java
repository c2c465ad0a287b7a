/*
 * Passes an action's failure reason unchanged to its UserMsgSender's failWithMessage;
 * UserMsgSender attaches it to the upload in step 1.
 */
package am.imsdk.d.task;

import am.imsdk.action.BaseAction;

final class FailureForwarder implements BaseAction.ActionFailedListener {

	private UserMsgSender owner;

	FailureForwarder(UserMsgSender owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onActionFailed(String reason) {
		this.owner.failWithMessage(reason);
	}
}
