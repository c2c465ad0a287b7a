/*
 * Static facade over the signed-in user's session: setup, login, registration, password changes,
 * sending text, photos and voice, and reconnecting. Public calls check their input through
 * IMParamJudge, update the shared singletons (IMAppSettings, IMPrivateMyself, CommandFactory) and
 * start a LoginManager run or a UserMsgSender. Results come back as DTNotificationCenter
 * notifications, which observer objects turn into calls on the per-call listener and on the global
 * sListener. init must run first, because the appKey checks in setCustomUserID and login depend on
 * what it stores. The static block registers the long-lived observers for incoming messages,
 * socket changes and login conflicts once, when the class loads.
 */
package am.imsdk.callback;

import am.imsdk.action.ChangePasswordAction;
import am.imsdk.action.LoginManager;
import am.imsdk.action.LoginManager.LoginType;
import am.imsdk.d.task.UserMsgSender;
import am.imsdk.command.CommandFactory;
import am.imsdk.model.IMAppSettings;
import am.imsdk.model.IMAudioSender;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.amim.IMUserMsgsMgr;
import am.imsdk.model.im.IMPrivateRecentContacts;
import am.imsdk.model.im.IMUserChatMsgHistory;
import am.imsdk.model.im.IMUserMsgHistoriesMgr;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;
import app.env.AppEnv;
import app.im.socket.SocketConnection;
import am.imsdk.ui.AddressStore;

import android.content.Context;
import android.graphics.Bitmap;

import imsdk.data.IMMyself;
import imsdk.data.IMMyself.LoginStatus;
import imsdk.emoticon.EmoticonSpanner;

import java.util.Observer;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class IMMyselfFacade {
	/**
	 * Custom user ID of the current account. init loads it from the last-login setting, and
	 * setCustomUserID or privateSetCustomUserID replace it; getCustomUserID turns null into "".
	 */
	private static String sCustomUserID = "";

	/**
	 * Failure path for callers whose IMParamJudge check has just failed, so the error text is that
	 * check's last error.
	 */
	protected static void commonActionFailure(IMMyself.OnActionListener listener, String func, long startTime) {
		commonActionFailure(listener, func, startTime, IMParamJudge.getLastError());
	}

	/**
	 * Does nothing off the UI thread except log an error, so neither listener hears about a
	 * failure raised on another thread. Both listeners are queued through AppEnv.postDelayed with
	 * zero delay instead of being called inline; the global one also gets the action name and the
	 * start time in seconds.
	 */
	protected static void commonActionFailure(final IMMyself.OnActionListener listener, final String func,
			final long startTime, final String errorInfo) {
		if (!AppEnv.isUIThread()) {
			DTLog.e("!DTAppEnv.isUIThread()");
			return;
		}

		if (listener != null) {
			AppEnv.postDelayed(0, new FailureNotifier(listener, errorInfo));
		}

		if (sListener != null) {
			AppEnv.postDelayed(0, new GlobalActionFailureNotifier(func, errorInfo, startTime));
		}
	}

	/**
	 * Mirror of commonActionFailure for success, with the same UI-thread rule and the same
	 * zero-delay posting to the per-call listener and the global sListener.
	 */
	protected static void commonActionSuccess(final IMMyself.OnActionListener listener, final String func, final long startTime) {
		if (!AppEnv.isUIThread()) {
			DTLog.e("!DTAppEnv.isUIThread()");
			return;
		}

		if (listener != null) {
			AppEnv.postDelayed(0, new SuccessNotifier(listener));
		}

		if (sListener != null) {
			AppEnv.postDelayed(0, new ListenerActionSuccessNotifier(func, startTime));
		}
	}

	/**
	 * Removes every observer on the three login result keys, so the result of a new run reaches
	 * only the observers its caller adds next. Login, register, reconnect and auto-login all call
	 * this before adding their own observers, which means a newer run silences the callbacks of an
	 * unfinished older one.
	 */
	private static void clearListenersAndPerformRequests() {// 这里删除了所有监听
		DTNotificationCenter.getInstance().removeObservers("IMActionLogin_done");
		DTNotificationCenter.getInstance().removeObservers("IMActionUserLogin_failed");
		DTNotificationCenter.getInstance().removeObservers("IMActionLogin_failed");
	}

	/**
	 * A null key is replaced with "" and stored back, so callers can call length() on the result;
	 * login and register treat length 0 as "not initialised".
	 */
	public static String getAppKey() {
		if (IMAppSettings.getInstance().mAppKey == null) {
			IMAppSettings.getInstance().mAppKey = "";
		}
		return IMAppSettings.getInstance().mAppKey;
	}

	public static String getCustomUserID() {
		return sCustomUserID != null ? sCustomUserID : "";
	}

	public static long getLastSendTextTimeMillis() {
		return sLastSendTextTimeMillis;
	}

	public static LoginStatus getLoginStatus() {
		return IMPrivateMyself.getInstance().getLoginStatus();
	}

	public static String getPassword() {
		return IMPrivateMyself.getInstance().getPassword();
	}

	/**
	 * Returns false only when the context is null or the appKey is illegal. Every other path,
	 * including the reset after a stored UID of 0, returns true. An automatic login may still be
	 * under way when it returns.
	 */
	public static boolean init(Context applicationContext, final String appKey, IMMyself.OnAutoLoginListener listener) {
		if (applicationContext == null) {
			IMParamJudge.setLastError("context couldn't be null");
			return false;
		}

		if (!IMParamJudge.isAppKeyLegal(appKey)) {
			return false;
		}

		// Environment and server-address setup runs only when the context differs from the one
		// AppEnv already holds. A second init with the same context skips it but still re-reads
		// settings and user data below.
		if (AppEnv.getContext() != applicationContext) {
			AppEnv.init(applicationContext);

			AppEnv.setDirName("messaging.example");

			AddressStore.init();

			Properties properties = AppEnv.loadProperties();
			String domainName = (String) properties.get("im_domain");
			String ip = (String) properties.get("im_ip");
			String port = (String) properties.get("im_port");

			// Private deployment: both im_ip and im_port are present in the loaded properties. The
			// sis_* triple is applied first and then overwritten by the im_* values. For example,
			// sis_ip=A, sis_port=1, im_ip=B, im_port=2 leaves the default IM address as "B:2".
			if ((ip != null) && (port != null)) {
				String domainName2 = (String) properties.get("sis_domain");
				String ip2 = (String) properties.get("sis_ip");
				String port2 = (String) properties.get("sis_port");

				if ((domainName2 != null) && (ip2 != null) && (port2 != null)) {
					CommandFactory.getInstance().setSisAddress(domainName2);
					CommandFactory.getInstance().setDefaultIMAddress(ip2 + ":" + port2);
				}

				if (domainName != null) {
					CommandFactory.getInstance().setSisAddress(domainName);
				}

				CommandFactory.getInstance().setDefaultIMAddress(ip + ":" + port);
				CommandFactory.getInstance().setPrivateSisDomain(appKey);
				CommandFactory.getInstance().runPrivateSis();
			} else {
				CommandFactory.getInstance().setSisDomainName("s.messaging.example");
				CommandFactory.getInstance().setSisDefaultAddress("203.0.113.10:18000");// 默认的地址
				CommandFactory.getInstance().setSisAddress("im.messaging.example");// 默认的地址
				CommandFactory.getInstance().setDefaultIMAddress("203.0.113.20:443");
				CommandFactory.getInstance().setPrivateSisDomain(appKey);
				CommandFactory.getInstance().runSisLookup();
			}
		}

		// 读取app设置
		IMAppSettings.getInstance().readFromFile();

		// 处理多个appKey
		if (!IMAppSettings.getInstance().mAppKey.equals(appKey)) {
			// A different stored appKey wipes the whole storage directory and starts from fresh
			// settings. The key is saved afterwards so the next init with the same key skips this
			// step.
			EmoticonSpanner.deleteDirectory(AppEnv.getStoragePath());

			IMAppSettings.newInstance();
			IMAppSettings.getInstance().readFromFile();

			IMAppSettings.getInstance().mAppKey = appKey;
			IMAppSettings.getInstance().saveFile();
		}

		// 版本一次性升级 IMDataVersion
		if (IMAppSettings.getInstance().mClientDataVersion <= 0) {
			// Runs only while the stored data version is 0 or below. Setting it to 1 and saving
			// makes the wipe happen once per install.
			EmoticonSpanner.deleteDirectory(AppEnv.getStoragePath());

			// 清空联系人等信息
			IMUsersMgr.newInstance();

			IMAppSettings.getInstance().mClientDataVersion = 1;
			IMAppSettings.getInstance().saveFile();
		}

		// 读取最后登录的customUserID
		sCustomUserID = IMAppSettings.getInstance().mLastLoginCustomUserID;

		// 重新读取个人信息
		IMPrivateMyself.getInstance().reinit();
		IMPrivateMyself.getInstance().readFromFile();

		// 尝试进行自动登录
		if (IMAppSettings.getInstance().getAutoLogin()) {
			// Auto-login needs a remembered user ID and a non-zero mSetupID. After logout clears
			// the last-login user, sCustomUserID is "", so the next init lands in this empty
			// branch.
			if ((sCustomUserID == null) || (sCustomUserID.length() == 0) || (IMAppSettings.getInstance().mSetupID == 0)) {
				// 这些都是未登录的固定状态
			} else {
				// A remembered user with no stored UID cannot be resumed, so the same wipe as an
				// appKey change is done and init returns without connecting.
				if (IMPrivateMyself.getInstance().getUID() == 0) {
					DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");

					// 执行同appKey清空操作
					EmoticonSpanner.deleteDirectory(AppEnv.getStoragePath());

					IMAppSettings.newInstance();

					IMAppSettings.getInstance().mAppKey = appKey;
					IMAppSettings.getInstance().saveFile();

					sCustomUserID = "";

					// 重新读取个人信息
					IMPrivateMyself.getInstance().reinit();
					IMPrivateMyself.getInstance().readFromFile();

					return true;
				}

				clearListenersAndPerformRequests();

				// Start time is in whole seconds, while sLastSendTextTimeMillis is in
				// milliseconds.
				final long startTime = System.currentTimeMillis() / 1000L;
				DTNotificationCenter.getInstance().addObserver("IMActionLogin_done",
						new AutoLoginSuccessObserver(listener, startTime));
				DTNotificationCenter.getInstance().addObserver("IMActionLogin_failed",
						new AutoLoginFailureObserver(listener, startTime));

				if (listener != null) {
					// The starter is queued before the status is set and before reconnect, so the
					// caller hears that auto-login began even though it runs later.
					AppEnv.postDelayed(0, new AutoLoginStarter(listener));
				}

				// 设置return之前的状态为autoLogining
				IMPrivateMyself.getInstance().setLoginStatus(LoginStatus.AutoLogining);

				// 连接IM服务器
				CommandFactory.getInstance().reconnect();
			}
		}

		return true;
	}

	public static boolean isLogined() {
		return IMPrivateMyself.getInstance().getLoginStatus().equals(LoginStatus.Logined);
	}

	/**
	 * Non-one-key login with no timeout value and no listener.
	 */
	public static long login() {
		return login(false, 0, null);
	}

	/**
	 * Returns the start time in seconds on every path, including validation failures. The caller
	 * can match it against the startTime passed to the global listener.
	 */
	public static long login(boolean onekeyLogin, long timeout, IMMyself.OnActionListener listener) {
		final long startTime = System.currentTimeMillis() / 1000L;

		// 这个是提示方法名
		final String func = onekeyLogin ? "login" : "loginWithAutoRegister";

		// 检查参数，由于登录中账号和密码会有空，所以分这两种情况做下判断
		if (onekeyLogin) {
			// In one-key mode an empty custom user ID is allowed as well as a legal one, because
			// the stored one-key account may be filled in further down.
			if (IMParamJudge.isCustomUserIDLegal(getCustomUserID())
					|| (getCustomUserID() == null || getCustomUserID().length() == 0)) {
			} else {
				commonActionFailure(listener, func, startTime);
				return startTime;
			}

		} else {
			if (!IMParamJudge.isCustomUserIDLegal(getCustomUserID())) {
				commonActionFailure(listener, func, startTime);
				return startTime;
			}
		}

		if (onekeyLogin) {
			if (IMParamJudge.isPasswordLegal(getPassword()) || (getPassword() == null || getPassword().length() == 0)) {
			} else {
				commonActionFailure(listener, func, startTime);
				return startTime;
			}
		} else {
			if (!IMParamJudge.isCustomUserIDLegal(getCustomUserID())) {
				commonActionFailure(listener, func, startTime);
				return startTime;
			}
		}

		// Same length check whether the key was never set or was reset to "" by getAppKey.
		if (getAppKey().length() == 0) {
			commonActionFailure(listener, func, startTime, "appKey不能为空");
			return startTime;
		}

		// 删除所有监听，重新添加监听
		clearListenersAndPerformRequests();

		DTNotificationCenter.getInstance().addObserver("IMActionLogin_done",
				new ActionSuccessObserver(listener, func, startTime));
		DTNotificationCenter.getInstance().addObserver("IMActionUserLogin_failed",
				new ActionFailureObserver(listener, func, startTime));

		// One-key login with no current user borrows the stored one-key ID and password. If the
		// stored password is empty it only logs, and the login goes on with the empty ID.
		if (onekeyLogin && IMMyself.getCustomUserID().length() == 0
				&& (IMAppSettings.getInstance().mOneKeyLoginCustomUserID != null && IMAppSettings.getInstance().mOneKeyLoginCustomUserID
						.length() != 0)) {
			if (IMAppSettings.getInstance().mOneKeyLoginPassword == null
					|| IMAppSettings.getInstance().mOneKeyLoginPassword.length() == 0) {
				DTLog.e("IMAppSettings.getInstance().mOneKeyLoginPassword == null || IMAppSettings.getInstance().mOneKeyLoginPassword.length() == 0");
			} else {
				IMMyself.setCustomUserID(IMAppSettings.getInstance().mOneKeyLoginCustomUserID);
				IMMyself.setPassword(IMAppSettings.getInstance().mOneKeyLoginPassword);
			}
		}

		// 密码为空时使用默认密码
		if (IMPrivateMyself.getInstance().getPassword().length() == 0) {
			// An empty password is replaced by a fixed default before the login starts. This write
			// goes to IMPrivateMyself, so getPassword returns the default afterwards.
			IMPrivateMyself.getInstance().setPassword("www.messaging.example");
		}

		// 执行登录
		LoginManager.resetInstance();
		LoginManager.getInstance().setLoginType(onekeyLogin ? LoginManager.LoginType.OneKeyLogin
				: LoginManager.LoginType.PureLogin);
		LoginManager.getInstance().timeout = timeout;
		LoginManager.getInstance().uid = IMPrivateMyself.getInstance().getUID();
		LoginManager.getInstance().customUserID = IMMyself.getCustomUserID();
		LoginManager.getInstance().appKey = IMAppSettings.getInstance().mAppKey;
		LoginManager.getInstance().setPassword(IMPrivateMyself.getInstance().getPassword());
		LoginManager.getInstance().start();

		return startTime;
	}

	/**
	 * Clearing the last-login ID and password means the next init finds no remembered user and
	 * skips auto-login. Status becomes None before the socket closes.
	 */
	public static void logout() {
		// 更新最后登录用户名和密码
		IMAppSettings.getInstance().mLastLoginCustomUserID = "";
		IMAppSettings.getInstance().mLastLoginPassword = "";
		IMAppSettings.getInstance().saveFile();

		// 修改状态
		IMPrivateMyself.getInstance().setLoginStatus(LoginStatus.None);

		// 关闭长连接
		CommandFactory.getInstance().closeSocket();
	}

	/**
	 * The action's failed listener and done listener both wrap the caller's listener in bridge
	 * objects; the done one also gets newPassword.
	 */
	public static void modifyPassword(final String oldPassword, final String newPassword, long timeout,
			IMMyself.OnActionListener listener) {
		ChangePasswordAction action = new ChangePasswordAction();
		action.newPassword = newPassword;
		action.oldPassword = oldPassword;
		action.failedListener = new AroundUsersBridge(listener);
		action.doneEndListener = new ChatMessageBridge(listener, newPassword);
		action.timeout = timeout;
		action.start();
	}

	/**
	 * Uses 15 as the timeout, in the same units as the overload's timeout argument.
	 */
	public static void modifyPassword(String oldPassword, String newPassword, IMMyself.OnActionListener listener) {
		modifyPassword(oldPassword, newPassword, 10 + 5, listener);
	}

	/**
	 * Same checks and reload as setCustomUserID, but a running session is not logged out first.
	 */
	public static boolean privateSetCustomUserID(String customUserID) {
		if (!IMParamJudge.isAppKeyLegal(IMMyself.getAppKey())) {
			IMParamJudge.setLastError("You should init first!");
			return false;
		}

		// An empty ID is accepted as well as a legal one, and it means no current user.
		if (customUserID instanceof String
				&& (IMParamJudge.isCustomUserIDLegal(customUserID) || customUserID == null || customUserID
						.length() == 0)) {
			// If the same reference is passed, the reload of IMPrivateMyself is skipped.
			if (sCustomUserID == customUserID) {
				return true;
			}

			// 修改customUserID
			sCustomUserID = customUserID;

			// 重新读取个人信息
			IMPrivateMyself.getInstance().reinit();
			IMPrivateMyself.getInstance().readFromFile();

			return true;
		}

		return false;
	}

	public static void setListener(IMMyself.IMMyselfListener listener) {
		sListener = listener;
	}

	/**
	 * Validation is stricter than in login: both ID and password must be legal, and no default
	 * password is used. A successful registration is reported through the same IMActionLogin_done
	 * key that login uses.
	 */
	public static long register(long timeout, IMMyself.OnActionListener listener) {
		final long startTime = System.currentTimeMillis() / 1000L;

		// 检查参数
		if (!IMParamJudge.isCustomUserIDLegal(getCustomUserID())) {
			commonActionFailure(listener, "register", startTime);
			return startTime;
		}

		if (!IMParamJudge.isPasswordLegal(getPassword())) {
			commonActionFailure(listener, "register", startTime);
			return startTime;
		}

		if (getAppKey().length() == 0) {
			commonActionFailure(listener, "register", startTime, "appKey不能为空");
			return startTime;
		}

		clearListenersAndPerformRequests();

		DTNotificationCenter.getInstance().addObserver("IMActionLogin_done",
				new RegisterSuccessObserver(listener, startTime));
		DTNotificationCenter.getInstance().addObserver("IMActionUserLogin_failed",
				new RegisterFailureObserver(listener, startTime));

		// 开始注册
		LoginManager.resetInstance();
		LoginManager.getInstance().setLoginType(LoginType.PureRegister);
		LoginManager.getInstance().timeout = timeout;
		LoginManager.getInstance().uid = IMPrivateMyself.getInstance().getUID();
		LoginManager.getInstance().customUserID = IMMyself.getCustomUserID();
		LoginManager.getInstance().appKey = IMAppSettings.getInstance().mAppKey;
		LoginManager.getInstance().setPassword(IMPrivateMyself.getInstance().getPassword());
		LoginManager.getInstance().start();

		return startTime;
	}

	public static void setOnConnectionChangedListener(IMMyself.OnConnectionChangedListener listener) {
		sOnConnectionChangedListener = listener;
	}

	public static void setOnLoginStatusChangedListener(IMMyself.OnLoginStatusChangedListener listener) {
		sLoginStatusChangedListener = listener;
	}

	public static void setOnReceiveBitmapListener(IMMyself.OnReceiveBitmapListener callbackListener) {
		sOnReceiveBitmapListener = callbackListener;
	}

	public static void setOnReceiveTextListener(IMMyself.OnReceiveTextListener callbackListener) {
		sOnReceiveTextListener = callbackListener;
	}

	/**
	 * Accepts a legal or empty password. If the same reference is passed it returns true and keeps
	 * the session.
	 */
	public static boolean setPassword(String password) {
		if (password instanceof String && (IMParamJudge.isPasswordLegal(password) || password == null || password.length() == 0)) {
			if (IMPrivateMyself.getInstance().getPassword() == password) {
				return true;
			}

			// Any status other than None, including AutoLogining and Reconnecting, causes a full
			// logout. That clears the remembered login and closes the socket before the password
			// changes.
			if (IMMyself.getLoginStatus() != LoginStatus.None) {
				IMMyself.logout();
			}

			// 修改需密码
			IMPrivateMyself.getInstance().setPassword(password);

			return true;
		}

		return false;
	}

	/**
	 * Failures here call both listeners directly on the calling thread, with no UI-thread check
	 * and no posting. Only text sends go through commonActionFailure.
	 */
	public static long sendBitmap(Bitmap bitmap, String toCustomUserID, long timeout, IMMyself.OnActionProgressListener listener) {
		final long startTime = System.currentTimeMillis() / 1000L;

		// 检查参数
		if (!IMParamJudge.isCustomUserIDLegal(toCustomUserID)) {
			if (listener != null) {
				listener.onFailure(IMParamJudge.getLastError());
			}

			if (sListener != null) {
				sListener.onActionFailure("sendBitmap", IMParamJudge.getLastError(), startTime);
			}

			return startTime;
		}

		// 检查发送颗粒度
		if (sLastSendTextTimeMillis != 0 && (System.currentTimeMillis() - sLastSendTextTimeMillis) < 1000) {
			if (listener != null) {
				listener.onFailure("发送频率太快");
			}

			if (sListener != null) {
				sListener.onActionFailure("sendBitmap", "发送频率太快", startTime);
			}

			return startTime;
		}

		// 记录最后一条发送String的时间
		sLastSendTextTimeMillis = System.currentTimeMillis();

		// 获取、记录并保存文件
		IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(bitmap);
		photo.saveFile();

		// 构建JSONObject
		JSONObject jsonObject = new JSONObject();

		try {
			// The message body is JSON with the stored photo's fileID and its pixel width and
			// height; the image data itself is not in the body.
			jsonObject.put("fileID", photo.mFileID);

			jsonObject.put("width", photo.getBitmap().getWidth());
			jsonObject.put("height", photo.getBitmap().getHeight());
		} catch (JSONException e) {
			e.printStackTrace();

			DTLog.e("jsonObject.put error! jsonObject=" + jsonObject + " fileID=" + photo.mFileID + " width="
					+ photo.getBitmap().getWidth() + " height=" + photo.getBitmap().getHeight());

			if (listener != null) {
				listener.onFailure("IMSDK Error");
			}

			if (sListener != null) {
				sListener.onActionFailure("sendBitmap", "IMSDK Error", startTime);
			}

			return startTime;
		}

		// 建立Msg，插入history
		IMUserMsg userMsg = IMUserMsgsMgr.getInstance().getUnsentUserMsg(toCustomUserID, startTime);
		userMsg.mToCustomUserID = toCustomUserID;
		userMsg.mContent = jsonObject.toString();
		userMsg.mUserMsgType = IMUserMsg.UserMsgType.Photo;
		userMsg.saveFile();

		IMUserChatMsgHistory history = IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory(toCustomUserID);
		history.insertUnsentUserMsg(userMsg.mClientSendTime);
		history.saveFile();

		// The history and recent-contact notifications go out before the network send, so
		// observers show the message while it is still unsent.
		DTNotificationCenter.getInstance().postNotification(history.getNewMsgNotificationKey());

		IMPrivateRecentContacts.getInstance().insert(toCustomUserID);
		IMPrivateRecentContacts.getInstance().saveFile();
		DTNotificationCenter.getInstance().postNotification(IMPrivateRecentContacts.getInstance().notificationKey());

		// 发送图片消息
		UserMsgSender sender = new UserMsgSender();
		sender.doneEndListener = new SendBitmapSuccessCallback(history, userMsg, listener, startTime);

		sender.progressListener = new BitmapProgressCallback(listener);

		sender.failedEndListener = new SendBitmapFailureCallback(listener, startTime);

		sender.userMsg = userMsg;

		// A timeout of 0 or less leaves the sender's own default in place. sendText always passes
		// its timeout through.
		if (timeout > 0) {
			sender.timeout = timeout;
		}

		sender.startTime = startTime;

		sender.start();

		return startTime;
	}

	/**
	 * Uses a timeout of 10 and no listener, so only the global listener hears the result.
	 */
	public static long sendText(String content, String toCustomUserID) {
		return sendText(content, toCustomUserID, 10, null);
	}

	public static long sendText(String content, String toCustomUserID, long timeout, IMMyself.OnActionListener listener) {
		final long startTime = System.currentTimeMillis() / 1000L;

		// 检查参数
		if (!IMParamJudge.isCustomUserIDLegal(toCustomUserID)) {
			commonActionFailure(listener, "sendText", startTime);
			return startTime;
		}

		if (!IMParamJudge.isIMTextLegal(content)) {
			commonActionFailure(listener, "sendText", startTime);
			return startTime;
		}

		// 检查发送颗粒度
		if (sLastSendTextTimeMillis != 0 && (System.currentTimeMillis() - sLastSendTextTimeMillis) < 1000) {
			commonActionFailure(listener, "sendText", startTime, "发送频率太快");
			return startTime;
		}

		// 记录最后一次发送时间
		sLastSendTextTimeMillis = System.currentTimeMillis();

		// 建立Msg
		IMUserMsg userMsg = IMUserMsgsMgr.getInstance().getUnsentUserMsg(toCustomUserID, startTime);
		// These null returns only log an error; no listener hears about them, but the throttle
		// timestamp has already been set.
		if (userMsg == null) {
			DTLog.e("userMsg == null");
			return startTime;
		}

		userMsg.mToCustomUserID = toCustomUserID;
		userMsg.mContent = content;
		userMsg.mUserMsgType = IMUserMsg.UserMsgType.Normal;
		userMsg.saveFile();

		IMUserChatMsgHistory history = IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory(toCustomUserID);
		if (history == null) {
			DTLog.e("history == null");
			return startTime;
		}

		history.insertUnsentUserMsg(userMsg.mClientSendTime);
		history.saveFile();
		DTNotificationCenter.getInstance().postNotification(history.getNewMsgNotificationKey());

		IMPrivateRecentContacts.getInstance().insert(toCustomUserID);
		IMPrivateRecentContacts.getInstance().saveFile();
		DTNotificationCenter.getInstance().postNotification(IMPrivateRecentContacts.getInstance().notificationKey());

		UserMsgSender sender = new UserMsgSender();
		sender.doneEndListener = new SendTextSuccessCallback(history, userMsg, listener, startTime);
		sender.failedEndListener = new SendTextFailureCallback(listener, startTime);

		sender.userMsg = userMsg;
		sender.timeout = timeout;
		sender.startTime = startTime;

		sender.start();

		return startTime;
	}

	/**
	 * Unlike privateSetCustomUserID, switching accounts here ends any session that is not in
	 * status None. The logout also clears the remembered login ID.
	 */
	public static boolean setCustomUserID(String customUserID) {
		if (!IMParamJudge.isAppKeyLegal(IMMyself.getAppKey())) {
			IMParamJudge.setLastError("You should init first!");
			return false;
		}

		if (customUserID instanceof String
				&& (IMParamJudge.isCustomUserIDLegal(customUserID) || customUserID == null || customUserID
						.length() == 0)) {
			if (sCustomUserID == customUserID) {
				return true;
			}

			if (IMMyself.getLoginStatus() != LoginStatus.None) {
				IMMyself.logout();
			}

			// 修改customUserID
			sCustomUserID = customUserID;

			// 重新读取个人信息
			IMPrivateMyself.getInstance().reinit();
			IMPrivateMyself.getInstance().readFromFile();

			return true;
		}

		return false;
	}

	/**
	 * Returns false for an illegal recipient without touching the recorder; otherwise the
	 * recorder's own result is returned.
	 */
	public static boolean startRecording(String toCustomUserID) {
		if (!IMParamJudge.isCustomUserIDLegal(toCustomUserID)) {
			return false;
		}

		return IMAudioSender.getInstance().startRecordingToUser(toCustomUserID);
	}

	public static long stopRecording(boolean cancel, long timeout, IMMyself.OnActionListener listener) {
		long startTime = System.currentTimeMillis() / 1000L;

		// A failure from stopRecording is sent straight to the listener, on the calling thread,
		// with no UI-thread check. IMAudioSender takes needSend, the opposite of cancel.
		if (!IMAudioSender.getInstance().stopRecording(!cancel, timeout,
				new AudioSenderListener(listener, startTime), startTime)) {
			if (listener != null) {
				listener.onFailure("IMSDK Error");
			}
		}

		// Start time in seconds, returned whether or not stopping succeeded.
		return startTime;
	}

	/**
	 * Starts an automatic login only if auto-login is on, a UID is stored, the status is None or
	 * AutoLogining, and a password exists. It adds no observers of its own, so its result reaches
	 * only the observers registered earlier, such as those from init.
	 */
	static void tryAutoLogin() {
		DTLog.d("tryAutoLogin");

		// 检测是否支持自动登录
		if (IMAppSettings.getInstance().getAutoLogin() == false) {
			return;
		}

		// 检测UID
		if (IMPrivateMyself.getInstance().getUID() == 0) {
			DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");
			return;
		}

		if (IMPrivateMyself.getInstance().getLoginStatus() != LoginStatus.None
				&& IMPrivateMyself.getInstance().getLoginStatus() != LoginStatus.AutoLogining) {
			DTLog.e("IMPrivateMyself.getInstance().getLoginStatus() != LoginStatus.None && IMPrivateMyself.getInstance().getLoginStatus() != LoginStatus.AutoLogining");
			return;
		}

		if (IMPrivateMyself.getInstance().getPassword() == null
				|| IMPrivateMyself.getInstance().getPassword().length() == 0) {
			DTLog.e("IMPrivateMyself.getInstance().getPassword() == null || IMPrivateMyself.getInstance().getPassword().length() == 0");
			return;
		}

		DTLog.d("AutoLogin begin");

		LoginManager.resetInstance();
		LoginManager.getInstance().setLoginType(LoginType.AutoLogin);
		LoginManager.getInstance().uid = IMPrivateMyself.getInstance().getUID();
		// Unlike login, the ID comes from IMPrivateMyself rather than IMMyself.getCustomUserID.
		LoginManager.getInstance().customUserID = IMPrivateMyself.getInstance().getCustomUserID();
		LoginManager.getInstance().appKey = IMAppSettings.getInstance().mAppKey;
		LoginManager.getInstance().setPassword(IMPrivateMyself.getInstance().getPassword());
		LoginManager.getInstance().start();
	}

	/**
	 * Re-runs the login after the connection drops. Logined with a connected socket is left alone;
	 * Logined with a disconnected socket becomes Reconnecting. Any other status besides
	 * Reconnecting stops here.
	 */
	static void tryReconnect() {
		DTLog.d("tryReconnect");

		if (IMPrivateMyself.getInstance().getUID() == 0) {
			DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");
			return;
		}

		if (IMPrivateMyself.getInstance().getLoginStatus() == LoginStatus.Logined) {
			if (CommandFactory.getInstance().getStatus() == SocketConnection.ConnectionStatus.Connected) {
				DTLog.e("IMSocket.getInstance().getStatus() == DTSocketStatus.Connected");
				return;
			}

			IMPrivateMyself.getInstance().setLoginStatus(LoginStatus.Reconnecting);
		}

		if (IMPrivateMyself.getInstance().getLoginStatus() != LoginStatus.Reconnecting) {
			DTLog.e("IMPrivateMyself.getInstance().getLoginStatus() != LoginStatus.Reconnecting");
			return;
		}

		// Only a done observer is added, so after the clear a failed reconnect reaches no observer
		// on the failure keys.
		clearListenersAndPerformRequests();

		final long startTime = System.currentTimeMillis() / 1000L;
		DTNotificationCenter.getInstance().addObserver("IMActionLogin_done", new ReconnectObserver(startTime));

		LoginManager.resetInstance();
		LoginManager.getInstance().setLoginType(LoginType.Reconnect);
		LoginManager.getInstance().uid = IMPrivateMyself.getInstance().getUID();
		LoginManager.getInstance().customUserID = IMPrivateMyself.getInstance().getCustomUserID();
		LoginManager.getInstance().appKey = IMAppSettings.getInstance().mAppKey;
		LoginManager.getInstance().setPassword(IMPrivateMyself.getInstance().getPassword());
		LoginManager.getInstance().start();
	}

	/**
	 * Milliseconds of the last accepted text or bitmap send; 0 means none yet, which turns the
	 * throttle off.
	 */
	private static long sLastSendTextTimeMillis = 0;

	/**
	 * Global listener. Every action reports its name, its error text and its start time to it as
	 * well as to the per-call listener.
	 */
	static IMMyself.IMMyselfListener sListener;

	static IMMyself.OnConnectionChangedListener sOnConnectionChangedListener;

	static IMMyself.OnLoginStatusChangedListener sLoginStatusChangedListener;

	static IMMyself.OnReceiveBitmapListener sOnReceiveBitmapListener;

	static IMMyself.OnReceiveTextListener sOnReceiveTextListener;

	/**
	 * The socket observer is kept in a field while the other observers are created inline; it is
	 * the one registered under SOCKET_UPDATED.
	 */
	private static Observer sSocketUpdatedObserver = new LoginStatusObserver();

	static {
		DTNotificationCenter.getInstance().addObserver("SOCKET_UPDATED", sSocketUpdatedObserver);
		DTNotificationCenter.getInstance().addObserver("IMLoginStatusUpdated", new ConnectionStatusObserver());
		DTNotificationCenter.getInstance().addObserver("IMReceiveText", new ReceiveTextObserver());
		DTNotificationCenter.getInstance().addObserver("IMReceiveSystemText", new SystemMessageObserver());
		DTNotificationCenter.getInstance().addObserver("LoginConflict", new LogoutObserver());
		DTNotificationCenter.getInstance().addObserver("StopRecordingThenSendAudio", new AudioStopSuccessObserver());
		DTNotificationCenter.getInstance().addObserver("StopRecordingThenSendAudioFailed",
				new AudioStopFailureObserver());
		DTNotificationCenter.getInstance().addObserver("IMReceiveBitmapMessage", new BitmapReceiveObserver());
		DTNotificationCenter.getInstance().addObserver("IMReceiveBitmapProgress", new BitmapProgressObserver());
		DTNotificationCenter.getInstance().addObserver("IMReceiveBitmap", new ReceivedPhotoObserver());
	}
}
