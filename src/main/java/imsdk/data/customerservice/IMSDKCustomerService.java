/*
 * A static front for customer service. request, list, lookup and initialization calls go to
 * CustomerServiceApi. IMCustomerServiceInfo wraps the IMPrivateCSInfo that is current when it is
 * constructed. isInitialized and setOnInitializedListener report whether that module has finished
 * initializing.
 */
package imsdk.data.customerservice;

public final class IMSDKCustomerService {

	/**
	 * 请求客服，由于有网络请求，所以需要监听器<br>
	 */
	public static long request(java.lang.String group, long actionId, imsdk.data.IMMyself.OnActionResultListener listener){
		return am.imsdk.callback.CustomerServiceApi.requestCustomerService(group, listener);
	}
	
	/**
	 * 客服信息<br>
	 */
	public static final class IMCustomerServiceInfo {
		
		private am.imsdk.model.kefu.IMPrivateCSInfo mPrivateCSInfo;
		
		/**
		 * Takes its data from IMPrivateCSInfo.getCreatingCSInfo(), so it must be built while that
		 * value is set. If it is null, every getter below logs an error and returns "".
		 */
		public IMCustomerServiceInfo(){
			mPrivateCSInfo = am.imsdk.model.kefu.IMPrivateCSInfo.getCreatingCSInfo();
			if(mPrivateCSInfo == null){
				am.imsdk.t.DTLog.e("mPrivateCSInfo == null");
			}
		}
		
		/**
		 * ID
		 */
		public final String getID(){
			if(mPrivateCSInfo == null){
				am.imsdk.t.DTLog.e("mPrivateCSInfo == null");
				return "";
			}
			// An empty ID is logged and returns "", the same as a missing info object, so callers
			// get one result for both cases.
			if(mPrivateCSInfo.getCustomUserID().length() == 0){
				am.imsdk.t.DTLog.e("mPrivateCSInfo.getCustomUserID().length() == 0");
				return "";
			}
			return mPrivateCSInfo.getCustomUserID();
		}
		
		/**
		 * 邮件
		 */
		public final String getEmail(){
			if(mPrivateCSInfo == null){
				am.imsdk.t.DTLog.e("mPrivateCSInfo == null");
				return "";
			}
			// Same rule as getID: an empty email and missing info both give "".
			if(mPrivateCSInfo.getEmail().length() == 0){
				am.imsdk.t.DTLog.e("mPrivateCSInfo.getEmail().length() == 0");
				return "";
			}
			return mPrivateCSInfo.getEmail();
		}
		
		/**
		 * 昵称
		 */
		public final String getNickName(){
			if(mPrivateCSInfo == null){
				am.imsdk.t.DTLog.e("mPrivateCSInfo == null");
				return "";
			}
			if(mPrivateCSInfo.getNickName().length() == 0){
				am.imsdk.t.DTLog.e("mPrivateCSInfo.getNickName().length() == 0");
				return "";
			}
			return mPrivateCSInfo.getNickName();
		}
	}
	
	/**
	 * 获取客服列表<br>
	 */
	public static java.util.ArrayList getList(){
		return am.imsdk.callback.CustomerServiceApi.getCustomerServiceList2();
	}
	
	/**
	 * 通过用户id，获取到该id的客服的详细信息 <br>
	 */
	public static imsdk.data.customerservice.IMSDKCustomerService.IMCustomerServiceInfo getCustomerServiceInfo(
			java.lang.String customUserID){
		return am.imsdk.callback.CustomerServiceApi.getCustomerServiceInfo(customUserID);
	}
	
	/**
	 * 客服模块初始化成功
	 */
	public static void setOnInitializedListener(
			imsdk.data.IMMyself.OnInitializedListener listener){
		am.imsdk.callback.CustomerServiceApi.setOnInitializedListener(listener);
	}
	
	/**
	 * 是否初始化完毕
	 */
	public static boolean isInitialized(){
		return am.imsdk.callback.CustomerServiceApi.isInitialized();
	}
}
