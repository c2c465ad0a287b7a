/*
 * Runs when one TeamUpdateAction started by TeamSync finishes: it removes that team id from
 * updatingTeamIds and advances the sync once the list is empty.
 */
package am.imsdk.team;

import am.imsdk.t.DTLog;

//当群信息更新结束时回调
final class TeamUpdateDoneListener implements am.imsdk.action.BaseAction.ActionDoneEndListener {

	//声明对象
	private final TeamUpdateAction updateTask;
	private TeamSync owner;

	//设置变量的入口
	TeamUpdateDoneListener(TeamSync teamSync, TeamUpdateAction teamUpdateAction) {
		this.owner = teamSync;
		this.updateTask = teamUpdateAction;
	}

	//当actionDone结束时调用
	@Override
	public final void onActionDoneEnd() {
		// 更新成功，从正在更新的列表中移除相应的群Id
		if (!owner.updatingTeamIds.remove(Long.valueOf(updateTask.teamId))) {
			owner.failWithSdkError();
		} else {
			DTLog.d("IMActionTeamUpdate onActionDoneEnd mAryUpdatingTeamIDs="
					+ owner.updatingTeamIds.size());
			if (owner.updatingTeamIds.size() == 0) {
				owner.nextStep();
			}
		}
	}
}
