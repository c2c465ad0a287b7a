/*
 * Moves targetUserId onto the current user's blacklist in four steps run in order, each advanced
 * by a listener calling nextStep. Step 1 resolves the user, step 2 drops them from the friend list
 * if they are a friend, step 3 sends a blacklist message, and step 4 adds the uid to the
 * blacklist. friendUid, set in step 2, is shared with step 4. A failure in any listener fails the
 * whole task.
 */
package am.imsdk.relation.action;

import am.imsdk.action.BaseAction;
import am.imsdk.d.task.UserMsgSender;
import am.imsdk.command2.FriendsUpdateCmd;
import am.imsdk.command2.TeamDelMemberFromWbCmd;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.userinfo.IMUsersMgr;

import imsdk.data.IMMyself;
import imsdk.data.relations.IMMyselfRelations;

public final class BlacklistTask extends BaseAction
{
	/**
	 * Resolved in step 2; stays 0 until then, and a 0 there fails the task.
	 */
	private long	   friendUid			= 0;
	
	public String	   targetUserId			= "";
	
	public BlacklistTask()
	{
		stepCount = 4;
	}
	
	@Override
	public void validate()
	{
		// Customer service accounts can't be blacklisted; a non-zero uid here marks one.
		if (IMCustomerServiceMgr.getInstance().getUID(targetUserId) != 0)
		{
			failWithMessage("Can't move customer service to blacklist");
		}
		
		if (!IMParamJudge.isCustomUserIDLegal(targetUserId))
		{
			failWithSdkError();
		}
		else if (IMMyselfRelations.isMyBlacklistUser(targetUserId))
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
				queryUserId(targetUserId);
			}
			break;
			
			case 2:
			{
				// Step 1's query is expected to have made the uid available here; 0 means it is
				// still unknown.
				friendUid = IMUsersMgr.getInstance().getUID(targetUserId);
				
				if (friendUid == 0)
				{
					failWithSdkError();
					
					break;
				}
				
				// A non-friend skips the removal command and goes straight to step 3.
				if (!IMMyselfRelations.isMyFriend(targetUserId))
				{
					nextStep();
					
					break;
				}
				
				// A friend is removed from the friend list before being blacklisted
				TeamDelMemberFromWbCmd cmd = new TeamDelMemberFromWbCmd();
				cmd.type = FriendsUpdateCmd.RelationType.Friends;
				cmd.uid = friendUid;
				cmd.onCommonFailedListener = new FriendCheckFailedListener(this);
				cmd.onRecvEndListener = new FriendCheckRecvEndListener(this);
				cmd.scheduleTimeout();
			}
			break;
			
			case 3:
			{
				UserMsgSender msgSender = new UserMsgSender();
				msgSender.failedListener = new BlacklistActionFailedListener(this);
				msgSender.doneEndListener = new BlacklistActionDoneListener(this);
				
				IMUserMsg msg = new IMUserMsg();
				msg.mUserMsgType = IMUserMsg.UserMsgType.IMSDKBlacklist;
				msg.mToCustomUserID = targetUserId;
				msg.mContent = "";
				msg.mFromCustomUserID = IMMyself.getCustomUserID();
				msg.mClientSendTime = startTime;
				msgSender.userMsg = msg;
				msgSender.timeout = timeout;
				msgSender.start();
				
			}
			break;
			
			case 4:
			{
				final FriendsUpdateCmd cmd = new FriendsUpdateCmd();
				cmd.onCommonFailedListener = new BlacklistAddFailedListener(this);
				cmd.onRecvEndListener = new BlacklistAddRecvEndListener(this);
				cmd.type = FriendsUpdateCmd.RelationType.BlackList;
				// Uses the uid saved in step 2 rather than looking it up again.
				cmd.uid = friendUid;
				cmd.scheduleTimeout();
			}
			break;
		}
	}
	
	@Override
	public void onFailed(String errMsg)
	{
		
	}
	
	@Override
	public void onDone()
	{
	}
	
	@Override
	public void onPrepare()
	{
		
	}
}
