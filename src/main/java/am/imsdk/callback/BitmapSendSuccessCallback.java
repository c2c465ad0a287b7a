/*
 * Completes a bitmap send: it marks the team message as sent in its chat history and saves the
 * history. It then notifies the per-call listener and the global groupActionsListener, the latter
 * under "SendBitmap" with the send time.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.imteam.IMTeamChatMsgHistory;

import imsdk.data.IMMyself;

final class BitmapSendSuccessCallback implements BaseAction.ActionDoneEndListener
{
	private final IMTeamChatMsgHistory history;
	private final IMTeamMsg msg;
	private final IMMyself.OnActionProgressListener listener;
	private final long sendTime;
	
	BitmapSendSuccessCallback(IMTeamChatMsgHistory h, IMTeamMsg aMsg, IMMyself.OnActionProgressListener l, long aSendTime)
	{
		history = h;
		msg = aMsg;
		listener = l;
		sendTime = aSendTime;
	}
	
	@Override
	public final void onActionDoneEnd()
	{
		// The history is updated and saveFile returns before any listener runs, so both
		// notifications follow the stored sent state. history and msg are dereferenced without
		// checks and must be non-null.
		history.replaceUnsentTeamMsgToSent(msg);
		history.saveFile();
		
		if (null != listener)
		{
			listener.onSuccess();
		}
		
		if (null != GroupManager.groupActionsListener)
		{
			GroupManager.groupActionsListener.onActionSuccess("SendBitmap", sendTime);
		}
	}
}
