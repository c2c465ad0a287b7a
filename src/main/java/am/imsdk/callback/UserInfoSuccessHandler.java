/*
 * Success callback for the query action in UsersCustomInfoManager.requestUserInfo; it only calls
 * onSuccess, and a null listener means nothing happens.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class UserInfoSuccessHandler implements BaseAction.ActionDoneEndListener
{
	UserInfoSuccessHandler(IMMyself.OnActionListener a_Listener) {this.listener = a_Listener;}
	private final IMMyself.OnActionListener listener;

	@Override
	public final void onActionDoneEnd()
	{
		if (this.listener == null) return;
		this.listener.onSuccess();
	}
}
