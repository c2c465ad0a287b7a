/*
 * Static validity checks that record a readable message in shared static state when they fail.
 * isMyGroupLegal runs its checks in a fixed order and stops at the first failure, and callers read
 * the reason through getLastError afterwards.
 */
package am.imsdk.model;

import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import imsdk.data.group.IMGroupInfo;

/**
 * 该类的主要作用是判断数据的合法性
 * */
public final class IMDataJudge {
	/**
	 * Not reset on success, so getLastError after a passing check still returns the previous
	 * failure message.
	 */
	private static String sLastError;

	public static String getLastError() {
		return sLastError;
	}
	
	public static boolean isMyGroupLegal(long teamID){
		if(teamID == 0L){
			sLastError = "teamID不能为0";
			return false;
		}
		
		// The team must be of Group type before its group info is fetched.
		if(IMTeamsMgr.getInstance().getTeamInfo(teamID).mTeamType != IMPrivateTeamInfo.TeamType.Group){
			sLastError = "不是Group类型";
			return false;
		}
		
		IMGroupInfo groupInfo = IMTeamsMgr.getInstance().getGroupInfo(teamID);
		if(groupInfo == null){
			sLastError = "IMSDK Error";
			DTLog.e("groupInfo == null");
			return false;
		}
		
		if(!IMParamJudge.isCustomUserIDLegal(groupInfo.getOwnerCustomUserID())){
			sLastError = "ownerCustomUserID不合法";
			return false;
		}
		
		if(groupInfo.getMemberList().size()==0){
			sLastError = "成员列表为空";
			return false;
		}
		
		for(int j = 0 ; j < groupInfo.getMemberList().size() ; j++){
			if(!IMParamJudge.isCustomUserIDLegal(String.valueOf(groupInfo.getMemberList().get(j)))){
				sLastError = "成员CustomUserID不合法";
				return false;
			}
		}
		
		// Membership is checked by team ID; then the derived group ID is validated, and on failure
		// its message is copied from IMParamJudge.
		if(!IMPrivateMyself.getInstance().getTeamIDList().contains(teamID)){
			sLastError = "不是我的群";
			return false;
		}
		
		String groupID = DTTool.getGroupIDFromTeamID(teamID);
		if(!IMParamJudge.isGroupIDLegal(groupID)){
			sLastError = IMParamJudge.getLastError();
			return false;
		}
		
		// The team ID itself, not the derived group ID string, is looked up in getGroupIDList.
		if(!IMPrivateMyself.getInstance().getGroupIDList().contains(teamID)){
			sLastError = "IMSDK Error";
			DTLog.e("!IMPrivateMyself.getInstance().getGroupIDList().contains(teamID), teamID=" + teamID);
			return false;
		}
		
		return true;
	}

	public static void setLastError(String lastError) {
		sLastError = lastError;
	}
}
