/*
 * Process-wide cache that hands out one IMPrivateTeamInfo and one IMGroupInfo per team ID,
 * creating and memoizing each on its first request. A team info is loaded from local storage when
 * it is created. A group info is built while its team ID is published through
 * getCreatingGroupInfoTeamID.
 */
package am.imsdk.model.teaminfo;

import am.imsdk.t.DTLog;

import imsdk.data.group.IMGroupInfo;

import java.util.HashMap;

public final class IMTeamsMgr 
{
	private static volatile IMTeamsMgr sSingleton;

	public static IMTeamsMgr getInstance()
	{
		if (sSingleton == null) 
		{
			synchronized (IMTeamsMgr.class) 
			{
				if (sSingleton == null) 
				{
					sSingleton = new IMTeamsMgr();
				}

			}

		}
		return sSingleton;
	}
	//// 上方是单键模式

	private HashMap mMapTeamInfos = new HashMap();
	
	private HashMap mMapGroupInfos = new HashMap();
	
	// 当前IMTeamsMgr正在创建群组信息的teamID
	private long mCreatingGroupInfoTeamID;
	public final long getCreatingGroupInfoTeamID()
	{
		return mCreatingGroupInfoTeamID;
	}

	private IMTeamsMgr() 
	{}
	
	// 根据teamID获取team信息
	public final IMPrivateTeamInfo getTeamInfo(long teamID)
	{
		// Unlike getGroupInfo, this does not reject teamID 0; that ID is created and cached like
		// any other key.
		IMPrivateTeamInfo teamInfo = (IMPrivateTeamInfo)mMapTeamInfos.get(teamID);
		if (teamInfo == null)
		{
			teamInfo = new IMPrivateTeamInfo();
			teamInfo.mTeamID = teamID;
			// 从本地读取数据
			teamInfo.readFromFile();
			
			mMapTeamInfos.put(teamID, teamInfo);
		}
		return teamInfo;
	}
	
	// 根据teamID获取群组信息
	public final IMGroupInfo getGroupInfo(long teamID)
	{
		if (teamID == 0)
		{
			DTLog.e("teamID == 0");
			return null;
		}
		
		IMGroupInfo groupInfo = (IMGroupInfo)mMapGroupInfos.get(teamID);
		if (groupInfo == null)
		{
			// This is non-zero only while the IMGroupInfo constructor runs, so that code can learn
			// which team it belongs to. It is reset to 0 straight afterwards.
			mCreatingGroupInfoTeamID = teamID;
			groupInfo = new IMGroupInfo();
			mCreatingGroupInfoTeamID = 0;
			mMapGroupInfos.put(teamID, groupInfo);
		}
		return groupInfo;
	}
}
