/*
 * Handles the team-info reply for one TeamUpdateAction. It expects exactly one object in
 * "teaminfolist" whose "teamid" matches the action's teamId, stores it in teamInfoJson and marks
 * the info as loaded. Members are fetched at the same time, so whichever reply arrives second
 * moves the action to step 2.
 */
package am.imsdk.team;

import am.imsdk.model.IMPrivateMyself;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//群信息更新
final class TeamInfoRecvListener implements app.im.socket.Command.RecvEndListener {

	//声明对象
	private TeamUpdateAction owner;

	//给对象赋值
	TeamInfoRecvListener(TeamUpdateAction teamUpdateAction) {
		this.owner = teamUpdateAction;
	}

	//监听信息接受后的结果
	@Override
	public final void onRecvEnd(JSONObject recvJsonObject) throws JSONException {
		//获取群列表信息的数组
		JSONArray ary = recvJsonObject.getJSONArray("teaminfolist");
		// An empty list means the server has no such team, so the team is removed locally, saved
		// only if removal succeeded, and the action fails.
		if (ary.length() == 0) {
            //从本地移除该群，移除成功则保存
			if (IMPrivateMyself.getInstance().removeTeam(owner.teamId)) {
				IMPrivateMyself.getInstance().saveFile();
			}
			owner.failWithServerError();
		} else if (ary.length() != 1) {
			owner.failWithSdkError();
			return;
		} else {
			//如果返回的是群信息对象就继续，否则失败
			owner.teamInfoJson = (JSONObject) ary.get(0);
			if (!(owner.teamInfoJson instanceof JSONObject)) {
				owner.failWithSdkError();
				return;
			} else {
				long teamID = owner.teamInfoJson.getLong("teamid");
				// A zero id is treated as a server error, while a nonzero id that differs from the
				// requested one is treated as an SDK error.
				if (teamID == 0) {
					owner.failWithServerError();

				} else if (teamID != owner.teamId) {
					owner.failWithSdkError();

				} else {
					//标记群信息已获取
					owner.teamInfoLoaded = true;
					//群成员也已获取则进入下一步
					if (owner.membersLoaded) {
						owner.nextStep();
					}
				}
			}
		}

	}
}
