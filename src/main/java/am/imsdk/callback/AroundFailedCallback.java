package am.imsdk.callback;

import am.imsdk.action.BaseAction;
import am.imsdk.model.IMPrivateAroundUsers;

import imsdk.data.around.IMMyselfAround;

/**
 * Passes the failure of a nearby-users refresh or next page to the listener; a null listener is
 * allowed.
 */
final class AroundFailedCallback implements BaseAction.ActionFailedListener {
	private final IMMyselfAround.OnAroundActionListener listener;

	AroundFailedCallback(IMMyselfAround.OnAroundActionListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onActionFailed(String errorMsg) {
		// The task's own onFailed is skipped when this listener is set, so the shared state is
		// reset here.
		IMPrivateAroundUsers.getInstance().mState = IMMyselfAround.State.Normal;
		// The state is reset before the listener runs, so onFailure already sees State.Normal.
		if (listener != null) {
			listener.onFailure(errorMsg);
		}
	}
}
