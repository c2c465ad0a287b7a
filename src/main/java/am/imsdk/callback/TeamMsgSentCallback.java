/*
 * Completes sending a team message: the history switches it from unsent to sent and saves its
 * file, then the caller, if any, is told of success.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.imteam.IMTeamChatMsgHistory;

import imsdk.data.IMMyself;

final class TeamMsgSentCallback implements BaseAction.ActionDoneEndListener
{
	TeamMsgSentCallback(IMTeamChatMsgHistory a_MsgHistory, IMTeamMsg a_TeamMsg, IMMyself.OnActionListener a_Listener)
	{
		this.history = a_MsgHistory;
		this.msg = a_TeamMsg;
		this.listener = a_Listener;
	}

	private final IMTeamMsg msg;
	private final IMMyself.OnActionListener listener;
	private final IMTeamChatMsgHistory history;

	@Override
	public final void onActionDoneEnd()
	{
		// History and message are used without null checks; only the listener may be null.
		this.history.replaceUnsentTeamMsgToSent(this.msg);
		this.history.saveFile();

		if (this.listener != null) this.listener.onSuccess();
	}
}
