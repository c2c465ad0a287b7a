package am.imsdk.callback;

import am.imsdk.action.BaseAction;
import am.imsdk.model.IMPrivateAroundUsers;

import imsdk.data.around.IMMyselfAround;

/**
 * Hands the whole nearby-users list, as it stands after a refresh or next page, to the listener;
 * a null listener is allowed.
 */
final class AroundDoneCallback implements BaseAction.ActionDoneEndListener {
	private final IMMyselfAround.OnAroundActionListener listener;

	AroundDoneCallback(IMMyselfAround.OnAroundActionListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onActionDoneEnd() {
		if (listener != null) {
			// The list is read from the shared singleton when the action ends, so it is the state
			// after this refresh or page.
			listener.onSuccess(IMPrivateAroundUsers.getInstance().getCustomUserIDsList());
		}
	}
}
