package imsdk.data;

import android.graphics.Bitmap;

/**
 * Static entry point for the current user; every method forwards to IMMyselfFacade, so state and
 * rules live there, not here.
 */
public class IMMyself {
	/**
	 * 设置自动登录相关监听器<br>
	 * @param appKey：appKey
	 * @param listener：OnAutoLoginListener对象
	 * @return 初始化结果
	 */
	public static boolean init(android.content.Context context, java.lang.String appKey, 
			OnAutoLoginListener listener) {
		// The listener receives auto-login begin, success and failure; the boolean result is
		// whatever the facade reports.
		return am.imsdk.callback.IMMyselfFacade.init(context, appKey, listener);		
	}

	/**
	 * 查询登录状态<br>
	 * @return LoginStatus：请看LoginStatus注释
	 */
	public static imsdk.data.IMMyself.LoginStatus getLoginStatus(){
		return am.imsdk.callback.IMMyselfFacade.getLoginStatus();
	}
	
	/**
	 * 设置登录状态改变回调<br>
	 */
	public static void setOnLoginStatusChangedListener(OnLoginStatusChangedListener listener){
		am.imsdk.callback.IMMyselfFacade.setOnLoginStatusChangedListener(listener);
	}
	
	/**
	 * 设置当前登录用户的用户ID<br>
	 * @return 设置是否成功
	 */
	public static boolean setCustomUserID(java.lang.String customUserID){
		return am.imsdk.callback.IMMyselfFacade.setCustomUserID(customUserID);
	}

	/**
	 * 获取当前用户的用户ID<br>
	 */
	public static java.lang.String getCustomUserID(){
		return am.imsdk.callback.IMMyselfFacade.getCustomUserID();
	}
	
	/**
	 * 设置当前登录用户的密码<br>
	 * @return 设置是否成功
	 */
	public static boolean setPassword(java.lang.String password){
		return am.imsdk.callback.IMMyselfFacade.setPassword(password);
	}

	/**
	 * 获取当前用户的密码<br>
	 */
	public static java.lang.String getPassword(){
		return am.imsdk.callback.IMMyselfFacade.getPassword();
	}
	
	/**
	 * 注册<br>
	 * @param timeout：超时时间（秒）
	 * @param listener：OnActionListener对象，用于回调成功或失败
	 */
	public static long register(long timeout, OnActionListener listener){
		// The returned long comes straight from the facade; timeout is how many seconds the
		// action may take.
		return am.imsdk.callback.IMMyselfFacade.register(timeout, listener);
	}

	/**
	 * 登录<br>
	 */
	public static long login(){
		// The no-argument overload takes no listener, so its outcome shows up only through login
		// status and the general listener.
		return am.imsdk.callback.IMMyselfFacade.login();
	}

	/**
	 * 登陆
	 * @param isDirectLogin：是否是直接登录请求
	 * @param timeout：超时时间（秒）
	 * @param listener：OnActionListener对象，用于回调成功或失败
	 */
	public static long login(boolean isDirectLogin, long timeout, OnActionListener listener){
		// Same result contract as register: the facade's long is returned unchanged.
		return am.imsdk.callback.IMMyselfFacade.login(isDirectLogin, timeout, listener);
	}
	
	/**
	 * 登出<br>
	 */
	public static void logout(){
		am.imsdk.callback.IMMyselfFacade.logout();
	}
	
	/**
	 * 修改当前用户ID的密码<br>
	 */
	public static void modifyPassword(java.lang.String oldPassword, java.lang.String newPassword, 
			long timeout, OnActionListener listener){
		// This overload carries a timeout; the one below does not and forwards to a separate
		// facade method.
		am.imsdk.callback.IMMyselfFacade.modifyPassword(oldPassword, newPassword, timeout, listener);
	}
	
	/**
	 * 修改当前用户ID的密码<br>
	 */
	public static void modifyPassword(java.lang.String oldPassword, java.lang.String newPassword, 
			OnActionListener listener){
		am.imsdk.callback.IMMyselfFacade.modifyPassword(oldPassword, newPassword, listener);
	}
	
	/**
	 * 向指定用户发送文本
	 * 	监听参看：OnReceiveTextListener
	 */
	public static long sendText(java.lang.String text, java.lang.String toCustomUserID){
		// Has no listener; use the overload with timeout and listener to learn of success or
		// failure.
		return am.imsdk.callback.IMMyselfFacade.sendText(text, toCustomUserID);
	}

	/**
	 * 向指定用户发送文本
	 * @param timeout：超时时间（秒）
	 * 	监听参看：OnReceiveTextListener
	 * @param listener：OnActionListener对象，用于回调成功或失败
	 */	
	public static long sendText(java.lang.String text, java.lang.String toCustomUserID, 
			long timeout, OnActionListener listener){
		return am.imsdk.callback.IMMyselfFacade.sendText(text, toCustomUserID, timeout, listener);
	}
	
	/**
	 * 返回最近一次发送文本消息的时间戳<br>
	 */
	public static long getLastSendTextTimeMillis(){
		return am.imsdk.callback.IMMyselfFacade.getLastSendTextTimeMillis();
	}

	/**
	 * 设置接收到文本回调<br>
	 * 参看：OnReceiveTextListener
	 */
	public static void setOnReceiveTextListener(OnReceiveTextListener listener){
		am.imsdk.callback.IMMyselfFacade.setOnReceiveTextListener(listener);
	}
	
	/**
	 * 向指定用户发送图片<br>
	 * 监听：OnReceiveBitmapListener
	 */
	public static long sendBitmap(android.graphics.Bitmap bitmap, java.lang.String toCustomUserID,
			long timeout, OnActionProgressListener listener){
		// Takes a progress listener rather than OnActionListener, so callers also receive
		// onProgress updates during the upload.
		return am.imsdk.callback.IMMyselfFacade.sendBitmap(bitmap, toCustomUserID, timeout, listener);
	}
	
	/**
	 * 设置接收到图片回调<br>
	 * 参看：OnReceiveBitmapListener
	 */
	public static void setOnReceiveBitmapListener(OnReceiveBitmapListener listener){
		am.imsdk.callback.IMMyselfFacade.setOnReceiveBitmapListener(listener);
	}
	
	/**
	 * 开始录音<br>
	 */
	public static boolean startRecording(java.lang.String filePath){
		return am.imsdk.callback.IMMyselfFacade.startRecording(filePath);
	}
	
	/**
	 * 停止录音<br>
	 */
	public static long stopRecording(boolean isCancel, long timeout, OnActionListener listener){
		// isCancel is forwarded with the timeout and listener; what cancelling does with the
		// recording is decided by the facade.
		return am.imsdk.callback.IMMyselfFacade.stopRecording(isCancel, timeout, listener);
	}
	
	/**
	 * 设置IM长链接断开和连接的回调<br>
	 */
	public static void setOnConnectionChangedListener(OnConnectionChangedListener listener){
		am.imsdk.callback.IMMyselfFacade.setOnConnectionChangedListener(listener);
	}

	/**
	 * 获取appKey<br>
	 */
	public static java.lang.String getAppKey(){
		return am.imsdk.callback.IMMyselfFacade.getAppKey();
	}

	/**
	 * 设置总监听器
	 */
	public static void setListener(IMMyselfListener listener){
		// Registers one listener covering connection, action results, text and bitmap events
		// together.
		am.imsdk.callback.IMMyselfFacade.setListener(listener);
	}

	/**
	 * 登陆状态回调
	 */
	public interface OnLoginStatusChangedListener {
		/**
		 * Both the old and the new status are passed, so a listener can react to specific
		 * transitions.
		 */
		public void onLoginStatusChanged(LoginStatus oldLoginStatus, LoginStatus newLoginStatus);
	}

	/**
	 * 模块初始化完成的回调
	 */
	public interface OnInitializedListener {
		public void onInitialized();
	}

	public interface OnConnectionChangedListener {
		/**
		 * 重新连接
		 */
		public void onReconnected();

		/**
		 * 连接断开
		 * @param isAutoReconnect：是否自动去连接
		 */
		public void onDisconnected(boolean isAutoReconnect);
	}

	/**
	 * 用户私聊消息
	 */
	public interface OnReceiveTextListener {
		/**
		 * 接收到文本
		 */
		public void onReceiveText(String text, String fromCustomUserID, long serverRecvUTS);

		/**
		 * 接收到系统文本
		 */
		public void onReceiveSystemText(String systemText, long serverRecvUTS);
	}

	/**
	 * 总监听器
	 */
	public interface IMMyselfListener {
		/**
		 * 重新连接
		 */
		public void onReconnected();
		/**
		 * 连接断开
		 */
		public void onDisconnected(boolean isAutoReconnect);
		/**
		 * 动作成功
		 */
		public void onActionSuccess(String actionType, long actionID);
		/**
		 * 动作失败
		 */
		public void onActionFailure(String actionType, String errorMsg, long actionID);
		/**
		 * 接收到文本
		 */
		public void onReceiveText(String text, String fromCustomUserID, long serverSendUTS);
		/**
		 * 接收到系统文本
		 */
		public void onReceiveSystemText(String systemText, long serverSendUTS);
		/**
		 * 接收到图片的消息
		 */
		public void onReceiveBitmapMessage(String transID, String fromCustomUserID, long serverSendUTS);
		/**
		 * 接收到图片
		 */
		public void onReceiveBitmap(Bitmap bitmap, String transID, String fromCustomUserID, long serverSendUTS);
		/**
		 * 接收到图片的进度
		 */
		public void onReceiveBitmapProgress(double progress, String transID, String fromCustomUserID, long serverSendUTS);
	}

	/**
	 * 图片的回调
	 */
	public interface OnReceiveBitmapListener {
		/**
		 * 接收到图片的消息
		 * @param serverSendUTS：服务器发送时间
		 */
		public void onReceiveBitmapMessage(java.lang.String transID, 
				java.lang.String fromCustomUserID, long serverSendUTS);
		/**
		 * 接收到图片
		 * @param bitmap：图片对象
		 * @param serverSendUTS：服务器发送时间
		 */
		public void onReceiveBitmap(android.graphics.Bitmap bitmap, java.lang.String transID, 
				java.lang.String fromCustomUserID, long serverSendUTS);
		/**
		 * 接收到图片的进度
		 * @param progress：进度
		 * @param serverSendUTS：服务器发送时间
		 */
		public void onReceiveBitmapProgress(double progress, java.lang.String transID, 
				java.lang.String fromCustomUserID, long serverSendUTS);
	}

	/**
	 * These callbacks carry nothing that tells concurrent actions apart.
	 */
	public interface OnActionListener {
		/**
		 * 成功
		 */
		public void onSuccess();
		/**
		 * 失败
		 * @param errorCodeMsg：错误信息
		 */
		public void onFailure(java.lang.String errorCodeMsg);
	}
	
	public interface OnActionProgressListener {
		/**
		 * 成功
		 */
		public void onSuccess();
		/**
		 * 失败
		 * @param errorCodeMsg：错误信息
		 */
		public void onFailure(java.lang.String errorCodeMsg);
		/**
		 * 进度
		 * @param progress：进度
		 */
		public void onProgress(double progress);
	}
	
	/**
	 * retObj is untyped; its runtime type depends on the action that reports it.
	 */
	public interface OnActionResultListener {
		/**
		 * 成功
		 */
		public void onSuccess(Object retObj);
		/**
		 * 失败
		 * @param errorCodeMsg：错误信息
		 */
		public void onFailure(java.lang.String errorCodeMsg);
	}

	/**
	 * A successful download hands over the whole payload as a byte array.
	 */
	public interface OnActionDownloadProgressListener {
		/**
		 * 进度
		 * @param progress：进度
		 */
		public void onProgress(double progress);
		/**
		 * 成功
		 */
		public void onSuccess(byte[] data);
		/**
		 * 失败
		 * @param errorCodeMsg：错误信息
		 */
		public void onFailure(java.lang.String errorCodeMsg);
	}
	
	/**
	 * If isNetWorkError is false, the failure came from something other than the network.
	 */
	public interface OnAutoLoginListener {
		/**
		 * 自动登录开始
		 */
		public void onAutoLoginBegan();
		/**
		 * 自动登录成功
		 */
		public void onAutoLoginSuccess();
		/**
		 * 自动登录失败
		 * @param isNetWorkError：是否是网络错误
		 */
		public void onAutoLoginFailure(boolean isNetWorkError);
	}
	
	/**
	 * 登录状态
	 */
	public static enum LoginStatus {
		/**
		 * 没有登录
		 */
		None(0),
		/**
		 * 登录中
		 */
		Logining(1),
		/**
		 * 重连中
		 */
		Reconnecting(1 << 1),
		/**
		 * 自动登录中
		 */
		AutoLogining(1 << 2),
		/**
		 * 已经登录
		 */
		Logined(1 | 1 << 1 | 1 << 3);

		/**
		 * Numeric code of the status, readable through getValue().
		 */
		private final int value;

		/**
		 * Logined is 1 | 2 | 8 = 11, so its low bits overlap Logining (1) and Reconnecting (2);
		 * test status by enum identity, not by masking value.
		 */
		private LoginStatus(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}
	}
}
