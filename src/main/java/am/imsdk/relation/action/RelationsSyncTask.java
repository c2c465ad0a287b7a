/*
 * Reloads the logged-in user's friend list and blacklist from the server and stores them locally.
 * Step 1 fetches both uid lists in parallel; their listeners fill friendUids and blacklistUids,
 * and the second to arrive calls nextStep. Step 2 checks that every uid has a known custom user
 * id, requests the missing ones and reruns itself via setStep(2) after each reply, then calls
 * finish. onDone hands both lists to the friends and blacklist managers.
 */
package am.imsdk.relation.action;

import am.imsdk.action.BaseAction;
import am.imsdk.command2.FriendsUpdateCmd;
import am.imsdk.command2.TeamGetMemberFromWbCmd;
import am.imsdk.user.request.GetUserInfoRequest;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.model.userslist.IMPrivateBlacklistMgr;
import am.imsdk.model.userslist.IMPrivateFriendsMgr;

import java.util.ArrayList;

public final class RelationsSyncTask extends BaseAction
{
	/**
	 * Set by the friends listener when the friend list arrives before the blacklist; the blacklist
	 * listener reads it.
	 */
	boolean         friendsLoaded	  = false;
	
	boolean         blacklistLoaded	 = false;
	
	/**
	 * Raw list of Long uids from the server, read as ArrayList<Long> in step 2.
	 */
	ArrayList       friendUids   	  = new ArrayList();
	
	ArrayList       blacklistUids	  = new ArrayList();
	
	@Override
	public void validate()
	{
		if (!IMPrivateMyself.getInstance().isLogined())
		{
			failWithNetworkError();
		}
	}
	
	@Override
	public void onDone()
	{
		// Each list is written to file only when its manager's setUIDList returns true.
		if (IMPrivateFriendsMgr.getInstance().setUIDList(friendUids))
		{
			IMPrivateFriendsMgr.getInstance().saveFile();
		}
		
		if (IMPrivateBlacklistMgr.getInstance().setUIDList(blacklistUids))
		{
			IMPrivateBlacklistMgr.getInstance().saveFile();
		}
		
	}
	
	@Override
	public void executeStep(int stepSeq)
	{
		switch (stepSeq)
		{
			case 1:
			{
				final TeamGetMemberFromWbCmd cmd1 = new TeamGetMemberFromWbCmd();
				cmd1.onCommonFailedListener = new SyncFriendsFailedListener(this);
				cmd1.onRecvEndListener = new SyncFriendsRecvEndListener(this);
				cmd1.type = FriendsUpdateCmd.RelationType.Friends;
				cmd1.scheduleTimeout();
				
				final TeamGetMemberFromWbCmd cmd2 = new TeamGetMemberFromWbCmd();
				cmd2.onCommonFailedListener = new SyncBlacklistFailedListener(this);
				cmd2.onRecvEndListener = new SyncBlacklistRecvEndListener(this);
				cmd2.type = FriendsUpdateCmd.RelationType.BlackList;
				cmd2.scheduleTimeout();
				
			}
			break;
			case 2:
			{
				// Requests the custom user ids of the uids not known yet
				GetUserInfoRequest request = new GetUserInfoRequest();
				
				boolean needSyncUserInfo = false;
				
				for (long uid : (ArrayList<Long>) friendUids)
				{
					// A zero uid in either list fails the whole sync.
					if (uid == 0L)
					{
						failWithSdkError();
						
						return;
					}
					else
					{
						if (IMUsersMgr.getInstance().getCustomUserID(uid).length() == 0)
						{
							needSyncUserInfo = true;
							
							request.addUID(uid);
						}
					}                    
				}
				
				// The blacklist is checked only when every friend uid is known. E.g. friends [5,
				// 7] with 7 unknown: only 7 is requested, and the blacklist waits for the rerun
				// after the reply.
				if (!needSyncUserInfo)
				{
					for (long uid : (ArrayList<Long>) blacklistUids)
					{
						if (uid == 0L)
						{
							failWithSdkError();
							
							return;
						}
						else
						{
							if (IMUsersMgr.getInstance().getCustomUserID(uid).length() == 0)
							{
								needSyncUserInfo = true;
								
								request.addUID(uid);
							}
						}
					}
				}
				 
				if (!needSyncUserInfo)
				{
					finish();
				}
				else
				{
					request.addProperty("cid");
					request.onCommonFailedListener = new SyncUidCheckFailedListener(this);
					request.onRecvEndListener = new SyncUidCheckRecvEndListener(this);
					request.scheduleTimeout();
				}
			}
			break;
		}
	}
}
