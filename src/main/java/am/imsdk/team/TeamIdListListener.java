/*
 * Handles the reply that lists all team ids. It first checks that the reply still belongs to the
 * logged-in user. It then appends each id from "teamidlist" to the owner's teamIds and moves
 * TeamSync on to its next step.
 */
package am.imsdk.team;

import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//获取到群Ids列表时的回调
final class TeamIdListListener implements app.im.socket.Command.RecvEndListener {

	// 声明变量
	private TeamSync owner;


	//开放可设置变量的接口
	TeamIdListListener(TeamSync teamSync) {
		this.owner = teamSync;
	}

	// 获取到群Ids列表后的处理
	@Override
	public final void onRecvEnd(JSONObject recvJsonObject) throws JSONException {
		//个人信息中的用户Id和结束时一样则说明是这个用户的信息
		if (owner.getOwnerUid() != IMPrivateMyself.getInstance().getUID()) {
			// A different uid means the user changed since the request was sent, so the reply is
			// dropped and the sync neither fails nor advances.
			return;
		}

		DTLog.d("IMCmdTeamGetAll onRecvEnd jsonObject=" + recvJsonObject);

		// 获取到返回的群Ids
		JSONArray ary = recvJsonObject.getJSONArray("teamidlist");
		
		//将群Ids添加到owner群ids数组中
		for (int i = 0; i < ary.length(); i++) {
			long teamID = ary.getLong(i);
			// A zero id or a repeated id aborts the whole sync, but ids added before the bad one
			// stay in teamIds: for example, [5, 7, 5] leaves [5, 7].
			if (teamID == 0) {
				owner.failWithServerError();
				DTLog.e("teamID == 0");
				return;
			}
			if (owner.teamIds.contains(teamID)) {
				owner.failWithServerError();
				DTLog.e("mAryTeamIDs.contains(Long.valueOf(teamID))");
				return;
			}
			owner.teamIds.add(Long.valueOf(teamID));
		}
        //进入下一步
		owner.nextStep();

	}
}
