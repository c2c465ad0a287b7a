/*
 * Failure callback for the member-list command of one TeamUpdateAction: it passes the failure to
 * that action as a network error, then logs the error code and JSON body.
 */
package am.imsdk.team;

import am.imsdk.t.DTLog;

import org.json.JSONObject;

//获取群成员失败的处理
final class TeamMembersFailListener implements app.im.socket.Command.FailureListener {

	//声明对象
	private TeamUpdateAction owner;

	//赋值操作
	TeamMembersFailListener(TeamUpdateAction teamUpdateAction) {
		this.owner = teamUpdateAction;
	}

	//回调处理
	@Override
	public final void onCommonFailed(app.im.socket.Command.CommonFailure failure, long errorCode, JSONObject errorJsonObject) {
		owner.onNetworkError(failure);
		DTLog.e("IMCmdTeamGetMembers onCommonFailed errorCode=" + errorCode
				+ " errorJsonObject=" + errorJsonObject);
	}
}
