/*
 * Keeps an ordered list of message keys for one user and one team, newest at index 0, and resolves
 * each key to a message held by IMTeamMsgsMgr. A key takes one of three forms: "R_" plus the
 * message ID for received messages, "S_" plus the message ID for sent ones, or the bare decimal
 * client send time for messages that have no message ID yet. New received and unsent messages go
 * to the front. When an unsent message gets its ID, replaceUnsentTeamMsgToSent swaps its time key
 * for an "S_" key at the same position. Subclasses complete the file path.
 */
package am.imsdk.model.imteam;

import am.imsdk.util.JsonFileModel;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.amimteam.IMTeamMsgsMgr;
import am.imsdk.t.DTLog;

import java.util.ArrayList;

public class IMTeamMsgHistory extends JsonFileModel
{
/// 属性
    public long mUID;
    public long mTeamID;

    public ArrayList mAryTeamMsgKeys = new ArrayList();
    
    public long mUnreadMessageCount;

/// 构造函数
    public IMTeamMsgHistory()
    {
    	// Subclasses fill directory levels 1 (user) and 2 (team) on top of the level-0 directory
    	// added below.
    	mLevel = 2;
    	
    	// The UID is captured once at construction; IMTeamMsgHistoriesMgr compares it with the
    	// current user to detect histories that belong to another user.
    	mUID = IMPrivateMyself.getInstance().getUID();
    	
    	addDirectory("ITM");
        addDecryptedDirectory("IMTeamMsg");
    }

/// 扩展函数
    public int getCount()
    {
        return mAryTeamMsgKeys.size();
    }

    // index: 关键字在数组中的位置
    public int getIndex(IMTeamMsg teamMsg)
    {
        // For example, a received message with ID 42 is looked up as "R_42", and a sent message
        // whose ID is still 0 is looked up by its client send time, such as "123"; the result is
        // -1 when the key is absent.
        if (teamMsg.mIsRecv)
        {
            return mAryTeamMsgKeys.indexOf("R_" + teamMsg.mMsgID);
        }
        else if (teamMsg.mMsgID != 0)
        {
            return mAryTeamMsgKeys.indexOf("S_" + teamMsg.mMsgID);
        }
        
        return mAryTeamMsgKeys.indexOf(teamMsg.mClientSendTime + "");
    }
    
    public String getNewMsgNotificationKey()
    {
    	if (mTeamID == 0)
    	{
    		DTLog.e("mTeamID == 0");
    		return "";
    	}
    	
    	// For example, team 5 gives "newTeamMsgNotificationKey:5"; a team ID of 0 gives ""
    	// instead.
    	return "newTeamMsgNotificationKey:" + mTeamID;
    }

    // index: 关键字在数组中的位置
    public IMTeamMsg getTeamMsg(int index)
    {
        if (index >= mAryTeamMsgKeys.size())
        {
            DTLog.e("index >= mAryTeamMsgKeys.size()");
            return null;
        }

        IMTeamMsg msg = null;
        
        DTLog.d(mAryTeamMsgKeys.toString());

        // The key's prefix decides which IMTeamMsgsMgr lookup runs; Long.parseLong throws
        // NumberFormatException on a key that is neither prefixed nor numeric.
        String key = (String) mAryTeamMsgKeys.get(index);
        if (key.startsWith("R_"))
        {
            long msgID = Long.parseLong(key.substring(2));
        	if (msgID == 0)
        	{
        		DTLog.e("msgID == 0");
        		return null;
        	}

            msg = IMTeamMsgsMgr.getInstance().getRecvTeamMsg(mTeamID, msgID);
        }
        else if (key.startsWith("S_"))
        {
            long msgID = Long.parseLong(key.substring(2));
        	if (msgID == 0)
        	{
        		DTLog.e("msgID == 0");
        		return null;
        	}

            msg = IMTeamMsgsMgr.getInstance().getSentTeamMsg(mTeamID, msgID);
        }
        else // 有可能是未发送出去的消息
        {
            long clientSendTime = Long.parseLong(key);
        	if (clientSendTime == 0)
        	{
        		DTLog.e("clientSendTime == 0");
        		return null;
        	}

            msg = IMTeamMsgsMgr.getInstance().getUnsentTeamMsg(mTeamID, clientSendTime);
        }

        return msg;
    }

    public void insertRecvTeamMsg(long msgID)
    {
        mAryTeamMsgKeys.add(0, "R_" + msgID);
    }

    public void insertUnsentTeamMsg(long clientSendTime)
    {
        mAryTeamMsgKeys.add(0, clientSendTime + "");
    }

    public void replaceUnsentTeamMsgToSent(long clientSendTime, long msgID)
    {
        String key;
        // Scans from the oldest end toward the front and skips R_ and S_ keys; the first numeric
        // key equal to clientSendTime is replaced at the same index, so the message keeps its
        // place, for example ["S_7", "123"] with 123 and ID 9 becomes ["S_7", "S_9"].
        for (int l = mAryTeamMsgKeys.size() - 1; l >= 0; l--)
        {
            key = (String) mAryTeamMsgKeys.get(l);
            if (key.startsWith("R_") || key.startsWith("S_"))
            {
                continue;
            }

            long currentClientSendTime = Long.parseLong(key);
            if (currentClientSendTime == clientSendTime)
            {
            	mAryTeamMsgKeys.remove(l);
            	mAryTeamMsgKeys.add(l, "S_" + msgID);
            	return;
            }
        }

        // When no matching unsent key exists, the sent key is placed at the front like a new
        // message.
        mAryTeamMsgKeys.add(0, "S_" + msgID);
    }
    
    public void replaceUnsentTeamMsgToSent(IMTeamMsg teamMsg)
    {
    	// Both fields are checked first because a zero send time or zero ID would produce a key
    	// that getTeamMsg rejects as 0.
    	if (teamMsg.mClientSendTime == 0)
    	{
    		DTLog.e("teamMsg.mClientSendTime == 0");
    		return;
    	}
    	
    	if (teamMsg.mMsgID == 0)
    	{
    		DTLog.e("teamMsg.mMsgID == 0");
    		return;
    	}
    	
    	String key;
    	for (int l = mAryTeamMsgKeys.size() - 1; l >= 0; l--)
    	{
    		key = (String) mAryTeamMsgKeys.get(l);
    		if (key.startsWith("R_") || key.startsWith("S_"))
    		{
    			continue;
    		}

    		long currentClientSendTime = Long.parseLong(key);
    		if (currentClientSendTime == teamMsg.mClientSendTime)
    		{
    			mAryTeamMsgKeys.remove(l);
            	mAryTeamMsgKeys.add(l, "S_" + teamMsg.mMsgID);
    			return;
    		}
    	}

    	// 未找到未发送键时, 直接插入已发送键
    	mAryTeamMsgKeys.add(0, "S_" + teamMsg.mMsgID);
    }
}
