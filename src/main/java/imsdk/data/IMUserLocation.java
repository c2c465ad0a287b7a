/*
 * A read-only view of one user's location. It is bound to a UID when constructed, and each getter
 * looks that user up again in IMUsersMgr. The constructor reads
 * IMPrivateUserInfo.sCreatingLocationUID, so that static must be set before the object is created;
 * if it is 0, an error is logged and mUID stays 0.
 */
package imsdk.data;

/**
 * IM用户位置信息
 */
public final class IMUserLocation {

	private long mUID;
	
	public IMUserLocation(){
		if(am.imsdk.model.userinfo.IMPrivateUserInfo.sCreatingLocationUID == 0L){
			am.imsdk.t.DTLog.e("IMPrivateUserInfo.sCreatingLocationUID == 0");
		}else{
			this.mUID = am.imsdk.model.userinfo.IMPrivateUserInfo.sCreatingLocationUID;
		}
	}

	/**
	 * 获取对应用户的customUserID<br>
	 */
	public final java.lang.String getCustomUserID(){
		am.imsdk.model.userinfo.IMPrivateUserInfo userInfo = 
				am.imsdk.model.userinfo.IMUsersMgr.getInstance().getUserInfo(mUID);
		// A user missing from IMUsersMgr yields "" here and 0.0 from the coordinate getters below,
		// so an unknown user looks like one at latitude 0, longitude 0.
		if(userInfo == null){
			am.imsdk.t.DTLog.e("userInfo == null");
			return "";
		}
		return userInfo.getCustomUserID();
	}
	
	/**
	 * 获取对应用户的纬度<br>
	 */
	public final double getLatitude(){
		am.imsdk.model.userinfo.IMPrivateUserInfo userInfo = 
				am.imsdk.model.userinfo.IMUsersMgr.getInstance().getUserInfo(mUID);
		if(userInfo == null){
			am.imsdk.t.DTLog.e("userInfo == null");
			return 0.0d;
		}
		return userInfo.mLatitude;
	}
	
	/**
	 * 获取对应用户的经度<br>
	 */
	public final double getLongitude(){
		am.imsdk.model.userinfo.IMPrivateUserInfo userInfo = 
				am.imsdk.model.userinfo.IMUsersMgr.getInstance().getUserInfo(mUID);
		if(userInfo == null){
			am.imsdk.t.DTLog.e("userInfo == null");
			return 0.0d;
		}
		return userInfo.mLongitude;
	}
}
