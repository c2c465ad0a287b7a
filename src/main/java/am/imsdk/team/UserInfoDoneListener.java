/*
 * Finishes the TeamUpdateAction once the member user-info request succeeds; the reply body itself
 * is not read here.
 */
package am.imsdk.team;

import org.json.JSONObject;

//当用户信息更新完成的时候执行
final class UserInfoDoneListener implements app.im.socket.Command.RecvEndListener {
    
	//声明对象
	private TeamUpdateAction owner;

	//赋值
	UserInfoDoneListener(TeamUpdateAction teamUpdateAction) {
		this.owner = teamUpdateAction;
	}

	@Override
	public final void onRecvEnd(JSONObject recvJsonObject) {
		owner.finish();
	}
}
