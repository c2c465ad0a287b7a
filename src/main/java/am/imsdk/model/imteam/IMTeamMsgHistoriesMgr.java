/*
 * Caches one chat history and one custom-message history per team for the current user, creating
 * each and loading it from file on first request. Both lookups walk their list linearly and check
 * each cached history's mUID against the UID that IMPrivateMyself reports now. A mismatch makes
 * the lookup return null instead of a history, so after the user changes, lookups succeed again
 * only once newInstance has replaced the cache. The singleton uses double-checked locking on a
 * volatile field.
 */
package am.imsdk.model.imteam;

import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import java.util.ArrayList;
import java.util.Iterator;

public final class IMTeamMsgHistoriesMgr
{
/// 属性
    private ArrayList mAryTeamChatMsgHistories = new ArrayList();
    private ArrayList mAryTeamCustomMsgHistories = new ArrayList();

/// 单例相关
    // 单例, 构造函数
    private IMTeamMsgHistoriesMgr()
    {

    }

    // volatile变量
    private volatile static IMTeamMsgHistoriesMgr sSingleton;
    
    public static IMTeamMsgHistoriesMgr getInstance()
    {
    	if (sSingleton == null)
        {
            synchronized (IMTeamMsgHistoriesMgr.class)
           {
               if (sSingleton == null)
               {
            	   sSingleton = new IMTeamMsgHistoriesMgr();
               }
        	}
        }
        return sSingleton;
    }
    
    public static void newInstance()
    {
        synchronized (IMTeamMsgHistoriesMgr.class)
        {
            sSingleton = new IMTeamMsgHistoriesMgr();
        }
    }

/// 扩展函数
    public final IMTeamChatMsgHistory getTeamChatMsgHistory(long teamID)
    {
        Iterator itrTeamMsgHistory = mAryTeamChatMsgHistories.iterator();
        while (itrTeamMsgHistory.hasNext())
        {
            IMTeamChatMsgHistory history = (IMTeamChatMsgHistory) itrTeamMsgHistory.next();
            // This check runs on each entry before the team comparison, so a history for another
            // user that sits ahead of the wanted team ends the search with null.
            if (history.mUID != IMPrivateMyself.getInstance().getUID())
            {
                DTLog.e("history.mUID != IMPrivateMyself.getInstance().getUID()," +
                        "history.mUID=" + history.mUID + " " +
                        "IMPrivateMyself.getInstance().getUID()=" + IMPrivateMyself.getInstance().getUID());
                return null;
            }
        	
            if (history.mTeamID == teamID)
            {
                return history;
            }
        }

        // On a cache miss, mTeamID is assigned before readFromFile because the history's
        // generateLocalFullPath refuses a team ID of 0; the UID comes from IMPrivateMyself in the
        // history's constructor.
        IMTeamChatMsgHistory history = new IMTeamChatMsgHistory();
        history.mTeamID = teamID;
        history.readFromFile();
        // Adding the new history to the list makes later calls for the same team return this same
        // object.
        mAryTeamChatMsgHistories.add(history);
        return history;
    }
    
    public final IMTeamChatMsgHistory getTeamChatMsgHistoryByGroupID(String groupID)
	{
		// Passing the team ID through the same lookup gives both entry points one shared cached
		// object per team.
		long teamID = DTTool.getTeamIDFromGroupID(groupID);
		
		return getTeamChatMsgHistory(teamID);
	}

    public final IMTeamCustomMsgHistory getTeamCustomMsgHistory(long teamID)
    {
        Iterator itrTeamMsgHistory = mAryTeamCustomMsgHistories.iterator();
        while (itrTeamMsgHistory.hasNext())
        {
            IMTeamCustomMsgHistory history = (IMTeamCustomMsgHistory) itrTeamMsgHistory.next();
            if (history.mUID != IMPrivateMyself.getInstance().getUID())
            {
                DTLog.e("history.mUID != IMPrivateMyself.getInstance().getUID()," +
                        " history.mUID=" + history.mUID + " IMPrivateMyself.getInstance().getUID()=" + IMPrivateMyself.getInstance().getUID());
                return null;
            }
        	
            if (history.mTeamID == teamID)
            {
                return history;
            }
        }

        IMTeamCustomMsgHistory history = new IMTeamCustomMsgHistory();
        history.mTeamID = teamID;
        history.readFromFile();
        mAryTeamCustomMsgHistories.add(history);
        return history;
    }
}
