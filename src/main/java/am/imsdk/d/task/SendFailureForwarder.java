/*
 * Routes a failed message send's reason to its UserMsgSender through failWithMessage;
 * UserMsgSender attaches it to the step 2 send task.
 */
package am.imsdk.d.task;

import am.imsdk.action.BaseAction;

final class SendFailureForwarder implements BaseAction.ActionFailedListener {

	private UserMsgSender owner;

	SendFailureForwarder(UserMsgSender owner) {
		this.owner = owner;
	}

	@Override
	public final void onActionFailed(String reason) {
		this.owner.failWithMessage(reason);
	}
}
