/*
 * Failure callback for the command that fetches every team id: it passes the failure to the owning
 * TeamSync as a network error, then logs the error code and JSON body.
 */
package am.imsdk.team;

import am.imsdk.t.DTLog;

import org.json.JSONObject;

//用于处理获取所有群id失败时的反应
final class TeamGetAllFailListener implements app.im.socket.Command.FailureListener {

	// 声明变量
	private TeamSync owner;


	//开放可设置变量的接口
	TeamGetAllFailListener(TeamSync teamSync) {
		this.owner = teamSync;
	}

	//获取所有群ids的失败回调
	@Override
	public final void onCommonFailed(app.im.socket.Command.CommonFailure failure, long errorCode, JSONObject errorJsonObject) {
		owner.onNetworkError(failure);
		DTLog.e("IMCmdTeamGetAll onCommonFailed errorCode=" + errorCode + " errorJsonObject=" + errorJsonObject);
	}
}
