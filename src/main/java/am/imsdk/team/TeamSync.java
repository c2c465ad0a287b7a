/*
 * Syncs the logged-in user's teams in three steps. Step 1 asks the server for all team ids, which
 * TeamIdListListener collects into teamIds. Step 2 starts one TeamUpdateAction per id and tracks
 * them in updatingTeamIds, and TeamUpdateDoneListener advances once the last one ends. Step 3 just
 * advances, and onDone saves the user's data.
 */
package am.imsdk.team;

import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;

import java.util.ArrayList;

public final class TeamSync extends am.imsdk.action.BaseAction {

	ArrayList teamIds = new ArrayList();
	/**
	 * Ids whose TeamUpdateAction has not finished yet; step 2 ends when this list is empty.
	 */
	ArrayList updatingTeamIds = new ArrayList();
	ArrayList queryCmds = new ArrayList();

	public TeamSync() {
		stepCount = 3;
	}

	@Override
	public final void executeStep(int step) {
		switch (step) {
		case 1:
			// 做命令执行，第一步去所有群的群id 列表
			am.imsdk.command2.TeamGetAllCmd cmd = new am.imsdk.command2.TeamGetAllCmd();
			// 对失败的处理回调
			cmd.onCommonFailedListener = new TeamGetAllFailListener(this);
			// 对返回结果的回调
			cmd.onRecvEndListener = new TeamIdListListener(this);
			cmd.uid = IMPrivateMyself.getInstance().getUID();
			// 执行命令
			cmd.scheduleTimeout();
			break;
		case 2:
			// With no teams there is nothing to update, so step 2 is skipped at once.
			if (this.teamIds.size() == 0) {
				nextStep();
			}
			//判断是否正在更新群Id列表中的信息
			else if (this.updatingTeamIds.size() != 0) {
				// Leftover ids mean an earlier round of updates is still pending, so starting
				// another round is rejected.
				failWithSdkError();
			} else {
				//将所有群id加入正在更新的群Id列表
				updatingTeamIds.addAll(teamIds);

				// Every id went into updatingTeamIds before any update starts, so an update that
				// finishes early cannot empty the list and advance the sync too soon.
				ArrayList list = this.teamIds;
				for (int i = 0; i < list.size(); i++) {
					//获取群Id
					long teamId = ((Long) list.get(i)).longValue();
					TeamUpdateAction teamUpdateAction = new TeamUpdateAction();
					//对群信息更细的失败监听
					teamUpdateAction.failedListener = new TeamUpdateFailListener(
							this);
					//对群信息更细结束的监听
					teamUpdateAction.doneEndListener = new TeamUpdateDoneListener(
							this, teamUpdateAction);
					teamUpdateAction.teamId = teamId;
					// 启动更新;
					teamUpdateAction.start();
				}
			}
			break;
		case 3:
			nextStep();
			break;
		}
	}

	//初始化
	@Override
	public final void validate() {
		teamIds.clear();
		updatingTeamIds.clear();

		//是否登录
		if (!IMPrivateMyself.getInstance().isLogined()) {
			failWithSdkError();
		}
		//判断用户id是否存在
		else if (IMPrivateMyself.getInstance().getUID() == 0L) {
			failWithSdkError();
		}
	}
	
	//结束后保存自己的信息
	@Override
	public final void onDone() {
		IMPrivateMyself.getInstance().saveFile();
	}
	 

	/**
	 * Starts a TeamDeleteCmd for a positive id and keeps it in queryCmds until its reply arrives;
	 * an id of zero or below is only logged.
	 */
	private void queryByCid(long teamID) {
		if (teamID <= 0) {
			DTLog.e("teamID <= 0");
		} else {
			am.imsdk.command2.TeamDeleteCmd cmd = new am.imsdk.command2.TeamDeleteCmd();
			queryCmds.add(cmd);
			cmd.teamID = teamID;
			cmd.onCommonFailedListener = new TeamQueryFailListener(this);
			cmd.onRecvEndListener = new TeamQueryDoneListener(this, cmd);
			cmd.scheduleTimeout();
		}
	}

}
