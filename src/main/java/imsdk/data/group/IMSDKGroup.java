/*
 * Turns an external group ID string into the cached IMGroupInfo held by IMTeamsMgr. When it
 * returns null, the reason is saved in a shared static string that getLastError reads back.
 */
package imsdk.data.group;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

/**
 * 群管理。用于获取群<br/>
 * 
 */
public final class IMSDKGroup
{	
	/**
	 * Only failures set this, so after a successful lookup it still holds the previous error.
	 */
	private static String sLastError = "";
	/**
	 * 获得一个群组信息，如果要监听群的事件，不应该直接监听群的信息，而是应该通过 {@link IMMyselfGroup.OnGroupEventsListener} 来监听。
	 * @param groupID 群ID。
	 * <p><b>返回值</b></p>
     * <ul>
	 * <li>如果群ID不合法或者对应的群不存在。则会返回 null。</li>
	 * <li>如果群ID合法且对应的群存在（群存在，对于用户来说尚未加入自然也是存在的，默认情况下有名，ID指定的情况下会有ID）。则会返回该群信息服务对象。</li>
     * </ul>
	 */
    public static IMGroupInfo getGroupInfo(String groupid)
    {    	
        IMGroupInfo result = null;
    	if(IMParamJudge.isGroupIDLegal(groupid))
		{			
			// A result of 0 means the string could not be decoded into a team ID.
			long teamID = DTTool.getUnsecretLongValue(groupid);
			if(teamID == 0){
				sLastError = "IMSDK Error";
				DTLog.e("teamID == 0");
				return result;
			}
			
			result = IMTeamsMgr.getInstance().getGroupInfo(teamID);	
			
			if(result == null){
				sLastError = "IMSDK Error";
				return result;
			}
		}
		else
		{
			// Copies the validator's own message, which explains why the ID was rejected.
			sLastError = IMParamJudge.getLastError();
		}
    	
        return result;
    }
    
    
    public static String getLastError(){
    	return sLastError;
    }
}
