package am.imsdk.callback;

import am.imsdk.action.BaseAction;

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
		if (listener != null) {
			listener.onFailure(errorMsg);
		}
	}
}
