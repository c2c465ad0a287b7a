/*
 * Failure callback for the user-info query in UsersCustomInfoManager.requestUserInfo, passing the
 * action's error message straight to the listener if one was given.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class UserInfoFailureHandler implements BaseAction.ActionFailedListener
{
	UserInfoFailureHandler(IMMyself.OnActionListener a_Listener) {this.listener = a_Listener;}
	private final IMMyself.OnActionListener listener;

	@Override
	public final void onActionFailed(String a_ErrMsg)
	{
		if (this.listener == null) return;
		this.listener.onFailure(a_ErrMsg);
	}
}
