/*
 * Failure callback for the team-info command of one TeamUpdateAction: it passes the failure to
 * that action as a network error, then logs the error code and JSON body.
 */
package am.imsdk.team;

import am.imsdk.t.DTLog;

import org.json.JSONObject;

//当获取群信息失败时作出的回应
final class TeamInfoFailListener implements
		app.im.socket.Command.FailureListener {

	//声明对象
	private TeamUpdateAction owner;

	//初始化对象
	TeamInfoFailListener(TeamUpdateAction teamUpdateAction) {
		this.owner = teamUpdateAction;
	}

	//接口调用函数
	@Override
	public final void onCommonFailed(app.im.socket.Command.CommonFailure failure, long errorCode, JSONObject errorJsonObject) {
		owner.onNetworkError(failure);
		DTLog.e("IMCmdTeamGetInfo onCommonFailed errorCode=" + errorCode
				+ " errorJsonObject=" + errorJsonObject);
	}
}
