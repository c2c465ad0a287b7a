/*
 * Turns an action's done-end callback into the listener's onSuccess call, and does nothing when no
 * listener was given.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class ActionSuccessAdapter implements BaseAction.ActionDoneEndListener {

	private final IMMyself.OnActionListener listener;

	ActionSuccessAdapter(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onActionDoneEnd() {
		if (listener != null) {
			listener.onSuccess();
		}
	}
}
