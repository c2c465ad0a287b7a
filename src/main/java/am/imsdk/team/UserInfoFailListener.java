/*
 * Failure callback for the member user-info request sent in step 2 of TeamUpdateAction: it reports
 * the failure to the action as a network error, then logs the error code and JSON body.
 */
package am.imsdk.team;

import am.imsdk.t.DTLog;

import org.json.JSONObject;

//用户信息更新失败后的处理
final class UserInfoFailListener implements app.im.socket.Command.FailureListener {

	//声明对象
	private TeamUpdateAction owner;

	//赋值
	UserInfoFailListener(TeamUpdateAction updateAction) {
		this.owner = updateAction;
	}

	//执行回调
	@Override
	public final void onCommonFailed(app.im.socket.Command.CommonFailure failure, long errorCode, JSONObject errorJsonObject) {
		owner.onNetworkError(failure);
		DTLog.e("IMCmdUserGetInfo onCommonFailed errorCode=" + errorCode + " errorJsonObject=" + errorJsonObject);
	}
}
