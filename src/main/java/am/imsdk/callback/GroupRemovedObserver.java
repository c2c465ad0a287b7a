/*
 * Observer for user-level notices that the current user was removed from a group. A valid notice
 * is reported to GroupManager.groupEventsListener with the group ID, the sender's user ID and the
 * server time.
 */
package am.imsdk.callback;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

final class GroupRemovedObserver implements Observer
{
	@Override
	public final void update(Observable observable, Object data) 
	{
		if (!(data instanceof IMUserMsg))
		{
			DTLog.e("!(data instanceof IMUserMsg)");
			return;
		}
		
		if (null == GroupManager.groupEventsListener)
		{
			return;
		}
		
		final IMUserMsg userMsg = (IMUserMsg) data;
		
		if (userMsg.mUserMsgType != IMUserMsg.UserMsgType.IMSDKGroupNoticeBeRemoved)
		{
			DTLog.e("userMsg.mUserMsgType != UserMsgType.IMSDKGroupNoticeBeRemoved,userMsg.mUserMsgType=" + userMsg.mUserMsgType);
			return;
		}
		
		if (!IMParamJudge.isCustomUserIDLegal(userMsg.mFromCustomUserID))
		{
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(userMsg.mFromCustomUserID),userMsg.mFromCustomUserID=" + userMsg.mFromCustomUserID);
			return;
		}
		
		// mContent holds the group ID and must be non-null; an empty value is dropped before the
		// legality check.
		if (userMsg.mContent.length() == 0)
		{
			DTLog.e("userMsg.mContent.length() == 0");
			return;
		}
		
		final String groupID = userMsg.mContent;
		if (!IMParamJudge.isGroupIDLegal(groupID))
		{
			DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);
			return;
		}
		
		if (userMsg.mServerSendTime == 0)
		{
			DTLog.e("userMsg.mServerSendTime == 0");
			return;
		}
		
		// Unlike the added notice, this one also passes the sender, and the earlier check
		// guarantees it is a legal custom user ID.
		GroupManager.groupEventsListener.onRemovedFromGroup(groupID, userMsg.mFromCustomUserID, userMsg.mServerSendTime);
	}
}
