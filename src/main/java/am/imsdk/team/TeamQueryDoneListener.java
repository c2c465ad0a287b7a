/*
 * When the reply to its TeamDeleteCmd arrives, removes that command from the owning TeamSync's
 * queryCmds, where queryByCid had added it.
 */
package am.imsdk.team;

import org.json.JSONObject;

//命令结束后从列表中移除
final class TeamQueryDoneListener implements app.im.socket.Command.RecvEndListener {

	//声明对象
	private final am.imsdk.command2.TeamDeleteCmd queryCmd;
	private TeamSync owner;

	//初始赋值
	TeamQueryDoneListener(TeamSync teamSync,
			am.imsdk.command2.TeamDeleteCmd teamDeleteCmd) {
		this.owner = teamSync;
		this.queryCmd = teamDeleteCmd;
	}

	@Override
	public final void onRecvEnd(JSONObject recvJsonObject) {
		owner.queryCmds.remove(queryCmd);
	}
}
