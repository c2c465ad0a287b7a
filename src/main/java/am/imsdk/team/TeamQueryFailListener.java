/*
 * Failure callback for the commands started by TeamSync.queryByCid: it hands the failure, the
 * error code and the JSON body to the owner's server-error handling.
 */
package am.imsdk.team;

import org.json.JSONObject;

//命令失败时的回调
final class TeamQueryFailListener implements
		app.im.socket.Command.FailureListener {

	//声明变量
	private TeamSync owner;

	//底层设置变量接口
	TeamQueryFailListener(TeamSync teamSync) {
		this.owner = teamSync;
	}

	//失败时交给owner处理
	@Override
	public final void onCommonFailed(
			app.im.socket.Command.CommonFailure commonFailure, long errorCode,
			JSONObject errorJsonObject) {
		owner.onServerError(commonFailure, errorCode, errorJsonObject);
	}
}
