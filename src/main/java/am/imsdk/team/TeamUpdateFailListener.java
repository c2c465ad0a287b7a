/*
 * When any team's update fails, the whole TeamSync fails with that update's message, which is then
 * logged.
 */
package am.imsdk.team;

import am.imsdk.t.DTLog;

final class TeamUpdateFailListener implements am.imsdk.action.BaseAction.ActionFailedListener {

	//声明变量
	private TeamSync owner;

	
	//开发设置变量的接口
	TeamUpdateFailListener(TeamSync teamSync) {
		this.owner = teamSync;
	}

	//设置更新失败的回调
	@Override
	public final void onActionFailed(String failedMessage) {
		owner.failWithMessage(failedMessage);
		DTLog.e("IMActionTeamUpdate onActionFailed error=" + failedMessage);
	}
}
