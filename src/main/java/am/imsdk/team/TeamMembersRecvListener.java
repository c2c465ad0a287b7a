/*
 * Handles the member-list reply for one TeamUpdateAction: it refills uidList from "members", marks
 * members as loaded, and advances only if the team info has also arrived.
 */
package am.imsdk.team;

import am.imsdk.t.DTLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//群成员信息更新
final class TeamMembersRecvListener implements app.im.socket.Command.RecvEndListener {

	//声明对象
	private TeamUpdateAction owner;

	//赋值
	TeamMembersRecvListener(TeamUpdateAction teamUpdateAction) {
		this.owner = teamUpdateAction;
	}

	//监听信息接受后的结果
	@Override
	public final void onRecvEnd(JSONObject recvJsonObject) throws JSONException {
		owner.uidList.clear();
		JSONArray ary = recvJsonObject.getJSONArray("members");
         //遍历保存所有群成员id
		for (int i = 0; i < ary.length(); i++) {
			long uid = ary.getLong(i);
			// A zero uid stops here, leaving uidList partly filled and membersLoaded unset, so the
			// action does not advance from this reply.
			if (uid == 0) {
				DTLog.e("uid == 0");
				return;
			}
			owner.uidList.add(Long.valueOf(uid));
		}
		//更新完毕准备进入下一步
		owner.membersLoaded = true;
		//查看群信息是否更新完毕
		if (owner.teamInfoLoaded) {
			owner.nextStep();
		}

	}
}
