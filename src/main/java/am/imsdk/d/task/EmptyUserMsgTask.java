/*
 * A task that rejects itself during validation by always failing with an SDK error; its step does
 * nothing.
 */
package am.imsdk.d.task;

import am.imsdk.action.BaseAction;
import am.imsdk.model.amim.IMUserMsg;

public final class EmptyUserMsgTask extends BaseAction {
	private IMUserMsg userMsg;

	@Override
	public final void validate() {
		this.failWithSdkError();
	}

	@Override
	public final void executeStep(int actionStep) {
	}

}
