/*
 * Accepts a friend request from targetUserId in one step that starts an agree message and a friend
 * list update side by side. Two package-private flags, shared with the done and receive listeners,
 * let whichever side ends second call finish. A failure on either side fails the task.
 */
package am.imsdk.relation.action;

import am.imsdk.action.BaseAction;
import am.imsdk.d.task.UserMsgSender;
import am.imsdk.command2.FriendsUpdateCmd;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.userinfo.IMUsersMgr;

import imsdk.data.IMMyself;

public final class AgreeFriendRequestTask extends BaseAction
{
	public String	targetUserId;
	
	/**
	 * Set by the friend list reply listener when that reply arrives before the message send has
	 * ended.
	 */
	boolean         actionDone	= false;
	
	/**
	 * Set by the message send end listener when the send ends before the friend list reply.
	 */
	boolean         recvDone	= false;
	
	public AgreeFriendRequestTask()
	{
		// A single step; completion comes from the listeners calling finish, not from nextStep.
		stepCount = 1;
	}
	
	@Override
	public void validate()
	{
		// A non-zero customer-service uid marks the target as a customer service account, which
		// can't become a friend.
		if (IMCustomerServiceMgr.getInstance().getUID(targetUserId) != 0)
		{
			failWithMessage("You can't build friendship with customer service");
		}
		
		if (!IMParamJudge.isCustomUserIDLegal(targetUserId))
		{
			failWithSdkError();
		}
		else if (0L == IMUsersMgr.getInstance().getUID(targetUserId))
		{
			failWithSdkError();
		}        
	}
	
	@Override
	public void executeStep(int stepSeq)
	{
		switch (stepSeq)
		{
			case 1:
			{
				// The message and the friend list update run in parallel; the task finishes when both have ended
				UserMsgSender msgSender = new UserMsgSender();
				msgSender.failedListener = new AgreeActionFailedListener(this);
				msgSender.doneEndListener = new AgreeActionDoneListener(this);
				
				IMUserMsg msg = new IMUserMsg();
				msg.mUserMsgType = IMUserMsg.UserMsgType.IMSDKAgreeToFriendRequest;
				msg.mToCustomUserID = targetUserId;
				msg.mContent = "";
				msg.mFromCustomUserID = IMMyself.getCustomUserID();
				msg.mClientSendTime = startTime;
				msgSender.userMsg = msg;
				msgSender.timeout = timeout;
				msgSender.start();
				
				final FriendsUpdateCmd cmd = new FriendsUpdateCmd();
				cmd.onCommonFailedListener = new AgreeCommonFailedListener(this);
				cmd.onRecvEndListener = new AgreeRecvEndListener(this, msg);
				cmd.type = FriendsUpdateCmd.RelationType.Friends;
				// The command targets the uid taken from the message built above, so both sides
				// address the same user.
				cmd.uid = msg.getToUID();
				cmd.scheduleTimeout();
			}
			break;
		}
	}
}
