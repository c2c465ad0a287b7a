/*
 * Refreshes one team in two steps. Step 1 sends the team-info and member-list commands together.
 * Their listeners set teamInfoLoaded and membersLoaded, and whichever finishes last moves the
 * action to step 2. Step 2 requests user info only for members with no stored custom user id.
 * onDone then parses the team info, stores the members, records the team id for the user and posts
 * "TeamUpdated:" plus the id.
 */
package am.imsdk.team;

import am.imsdk.user.request.GetUserInfoRequest;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群信息更新处理
 */
public final class TeamUpdateAction extends am.imsdk.action.BaseAction {

	// 声明变量
	public long teamId;
	/**
	 * Both flags must be true before step 2; each reply listener sets its own flag and checks the
	 * other one.
	 */
	boolean teamInfoLoaded = false;
	boolean membersLoaded = false;
	ArrayList uidList = new ArrayList();
	JSONObject teamInfoJson;

	// 此任务共有两步
	public TeamUpdateAction() {
		stepCount = 2;
	}

	// 执行任务
	@Override
	public final void executeStep(int step) {
		switch (step) {
		case 1:
			// 获取群信息命令，参数传入后执行命令
			am.imsdk.command2.TeamGetInfoCmd cmd1 = new am.imsdk.command2.TeamGetInfoCmd();
			// 设置群信息获取调用失败时的回调
			cmd1.onCommonFailedListener = new TeamInfoFailListener(this);
			// 设置群信息获取调用成功时的返回处理
			cmd1.onRecvEndListener = new TeamInfoRecvListener(this);
			cmd1.addTeamID(teamId);
			cmd1.scheduleTimeout();

			// 获取群成员列表命令，参数传入后执行命令
			am.imsdk.command2.TeamGetMembersCmd cmd2 = new am.imsdk.command2.TeamGetMembersCmd();
			// 设置群成员列表获取调用失败时的回调
			cmd2.onCommonFailedListener = new TeamMembersFailListener(this);
			// 设置群成员列表获取调用成功时的返回处理
			cmd2.onRecvEndListener = new TeamMembersRecvListener(this);
			cmd2.teamID = teamId;
			cmd2.scheduleTimeout();
			break;
		case 2:
			// 如果成员id都是空的，则结束此动作
			if (uidList.size() == 0) {
				finish();
				DTLog.e("IMActionTeamUpdate mAryUIDs.size()=0  return done()");
				return;
			}
			// 声明动作对象
			GetUserInfoRequest cmd3 = new GetUserInfoRequest();
			boolean isAllUpdated = true;
			for (int i = 0; i < uidList.size(); i++) {
				long uid = ((Long) uidList.get(i)).longValue();
				if (uid == 0) {
					DTLog.e("uid == 0");
					continue;
				}
				// 如果成员的自定义id还不存在，则需要获取
				if (IMUsersMgr.getInstance().getCustomUserID(uid).length() == 0) {
					isAllUpdated = false;
					cmd3.addUID(uid);
				}
			}
            
			//如果成员信息都存在了则直接返回
			if (isAllUpdated) {
				DTLog.d("IMActionTeamUpdate mAryUIDs already exist and done()");
				finish();
				return;
			}
			//为请求应答添加属性
			cmd3.addProperty("cid");
			cmd3.onCommonFailedListener = new UserInfoFailListener(this);
			cmd3.onRecvEndListener = new UserInfoDoneListener(this);
			cmd3.scheduleTimeout();
			break;
		}
	}

	@Override
	public final void validate() {
		if (teamId <= 0) {
			failWithSdkError();
		}
	}

	@Override
	public final void onDone() {
		IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(teamId);
		DTLog.d("IMActionTeamUpdate onActionDone mJsonObjectTeamInfo=" + teamInfoJson
				+ " \n mAryUIDs.size=" + uidList.size());
		try {
			// If parsing fails, the method logs and returns, so storing the member list, saving
			// and the notification are all skipped.
			teamInfo.parseServerData(teamInfoJson);
		} catch (JSONException e) {
			e.printStackTrace();
			DTLog.e("teamInfo.parseServerData , mJsonObjectTeamInfo=" + teamInfoJson);
			return;
		}
		if (uidList.size() == 0) {
			DTLog.e("mAryUIDs.size() == 0");
		} else {
			teamInfo.setUIDList(uidList);
			teamInfo.saveFile();
			IMPrivateMyself.getInstance().addTeamID(teamId);
			DTNotificationCenter.getInstance().postNotification("TeamUpdated:"
					+ teamId);
		}

	}
	
	
}
