/*
 * A static front for the list of nearby users. update and nextPage pass their listener to
 * AroundUsersBridge. getState and the user getters read the IMPrivateAroundUsers singleton's state
 * and ID list directly, so they return whatever that list holds at the time of the call.
 */
package imsdk.data.around;

import java.util.ArrayList;

/**
 * 周围用户相关的接口<br>
 */
public final class IMMyselfAround {

	/**
	 * 周围用户查询的状态
	 */
	public enum State {
		
		Normal(0), 
		Updating(1), 
		Paging(1 << 1),
		/**
		 * ReachEnd's value 3 equals Updating | Paging (1 | 2), so masking getValue() cannot
		 * separate ReachEnd from both bits being set; compare the enum constants instead.
		 */
		ReachEnd(3);
		
		private final int value;

		private State(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}
	}

	/**
	 * 对应用户ID的ArrayList集合<br>
	 */
	public interface OnAroundActionListener {
		public void onSuccess(ArrayList<String> customUserIDsList);
		public void onFailure(java.lang.String errorMsg);
	}
	
	/**
	 * 获取IMSDK的IMMyselfAround状态<br>
	 */
	public static State getState(){
		return am.imsdk.model.IMPrivateAroundUsers.getInstance().mState;
	}
	
	/**
	 * 更新IMSDK的IMMyselfAround<br>
	 */
	public static void update(OnAroundActionListener listener){
		am.imsdk.callback.AroundUsersBridge.refreshAround(listener);
	}
	
	/**
	 * 下一页IMSDK的IMMyselfAround<br>
	 */
	public static void nextPage(OnAroundActionListener listener){
		am.imsdk.callback.AroundUsersBridge.loadMoreAround(listener);
	}

	/**
	 * 获取IMSDK的IMMyselfAround的用户的数目<br>
	 */
	public static int getUsersCount(){
		return am.imsdk.model.IMPrivateAroundUsers.getInstance().getCustomUserIDsList().size();
	}
	
	/**
	 * 获取IMSDK的IMMyselfAround的对应用户<br>
	 */
	public static java.lang.String getUser(int position){
		ArrayList<String> customUserIDsList = 
				am.imsdk.model.IMPrivateAroundUsers.getInstance().getCustomUserIDsList();
		// An out-of-range position, such as -1 or size(), returns "" instead of throwing.
		if(position < 0 || position >= customUserIDsList.size()){
			return "";
		}
		return String.valueOf(customUserIDsList.get(position));
	}
	
	/**
	 * 获取IMSDK的IMMyselfAround的所有用户的ArrayList<br>
	 */
	public static java.util.ArrayList getAllUsers(){
		// Raw ArrayList type; its elements are the same customUserID strings that getUser indexes.
		return am.imsdk.model.IMPrivateAroundUsers.getInstance().getCustomUserIDsList();
	}

	/**
	 * 获取IMSDK的IMMyselfAround的所有用户的UserLocation的ArrayList<br>
	 */
	public static java.util.ArrayList<imsdk.data.IMUserLocation> getAllUserLocations(){
		ArrayList<String> customUserIDsList = 
				am.imsdk.model.IMPrivateAroundUsers.getInstance().getCustomUserIDsList();
		ArrayList<imsdk.data.IMUserLocation> userLocationslist = 
				new java.util.ArrayList<imsdk.data.IMUserLocation>();
		// IDs with no info in IMUsersMgr are logged and skipped. The result can therefore be
		// shorter than getUsersCount(), and its index i need not match getUser(i).
		for(String customUserID : customUserIDsList){
			am.imsdk.model.userinfo.IMPrivateUserInfo userInfo = 
					am.imsdk.model.userinfo.IMUsersMgr.getInstance().getUserInfo(customUserID);
			if(userInfo == null){
				am.imsdk.t.DTLog.e("userInfo == null");
				continue;
			}
			userLocationslist.add(userInfo.getUserLocation());
		}
		return userLocationslist;
	}
}
