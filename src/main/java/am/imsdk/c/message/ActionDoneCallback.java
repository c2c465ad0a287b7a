/*
 * Runs when a receive task has finished parsing a pushed user message, and passes the message to
 * the receiver only if it clears a chain of checks. Each failed check logs and returns, so a
 * rejected message gets no receipt, is not stored and posts no notification.
 */
package am.imsdk.c.message;

import am.imsdk.action.BaseAction;
import am.imsdk.d.task.RecvUserMsgTask;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.t.DTLog;

final class ActionDoneCallback implements BaseAction.ActionDoneEndListener
{
	/**
	 * The same task that is started later; its parsed userMsg is read only when this listener
	 * fires.
	 */
	private final RecvUserMsgTask request;
	private UserMsgReceiver msgReceiver = null;

	ActionDoneCallback(UserMsgReceiver receiver, final RecvUserMsgTask request)
	{
		super();
		this.msgReceiver = receiver;
		this.request = request;
	}

	@Override
	public final void onActionDoneEnd()
	{
		final IMUserMsg userMsg = request.userMsg;
		if( userMsg != null)
		{
			if( userMsg.mUserMsgType == IMUserMsg.UserMsgType.Unit )
			{
				DTLog.e("userMsg.mUserMsgType == UserMsgType.Unit");
				return;
			}
								
			if( !IMParamJudge.isCustomUserIDLegal(userMsg.mFromCustomUserID))
			{
				DTLog.e("!IMParamJudge.isCustomUserIDLegal(userMsg.mFromCustomUserID)," +
						"userMsg.mFromCustomUserID=" + userMsg.mFromCustomUserID);
				return;
			}
			
			if( !IMParamJudge.isCustomUserIDLegal(userMsg.mToCustomUserID))
			{
				DTLog.e("!IMParamJudge.isCustomUserIDLegal(userMsg.mToCustomUserID)," +
						"userMsg.mToCustomUserID=" + userMsg.mToCustomUserID);
				return;
			}
			
			// Only messages addressed to the logged-in account are processed; one addressed to
			// another UID is dropped here.
			if( userMsg.getToUID() != IMPrivateMyself.getInstance().getUID())
			{
				DTLog.e("userMsg.getToUID() != IMPrivateMyself.getInstance().getUID()");
				return;
			}
			
			// processUserMsg uses the message ID for receipts and chat history, so a zero ID stops
			// processing here.
			if( userMsg.mMsgID == 0 )
			{
				DTLog.e("userMsg.mMsgID == 0");
				return;
			}
			
			if( userMsg.mServerSendTime == 0 )
			{
				DTLog.e("userMsg.mServerSendTime == 0");
				return;
			}
				
			// 处理消息
			msgReceiver.processUserMsg(userMsg);
		}
	}
}
