/*
 * Keeps app settings (data version, app key, setup ID, normal and one-key login credentials,
 * auto-login flag, customer service ID and version) in one shared, lazily created JsonFileModel
 * instance whose constructor sets the local file name and then calls readFromFile.
 */
package am.imsdk.model;

import am.imsdk.util.JsonFileModel;

public class IMAppSettings extends JsonFileModel {
	// 本地数据版本
	public int mClientDataVersion;

	// 分配的appKey
	public String mAppKey = "";
	// 获取setup使用的ID
	public long mSetupID;
	
	// 上次登录使用的 UserID
	public String mLastLoginCustomUserID;
	// 上次登录使用的 密码
	public String mLastLoginPassword;
	// 是否自动登录
	public boolean mAutoLogin = true;

	// 一键登录的 UserID
	public String mOneKeyLoginCustomUserID;
	// 一键登录的 密码
	public String mOneKeyLoginPassword;

	// 客服账号信息
	// 客服ID
	public long mCustomerServiceUID;
	// 客服信息版本
	public long mCustomerServiceVersion;

	private static volatile IMAppSettings sSingleton;

	private IMAppSettings() {
		super();

		// The file name is set before readFromFile is called, so that call sees it.
		mLocalFileName = "IAS";

		// 本地读取
		readFromFile();
	}

	public static IMAppSettings getInstance() {
		if (sSingleton == null) {
			synchronized (IMAppSettings.class) {
				if (sSingleton == null) {
					sSingleton = new IMAppSettings();
				}
			}
		}

		return sSingleton;
	}

	/**
	 * Swaps in a fresh instance, re-running readFromFile; references taken earlier still point at
	 * the old object.
	 */
	public static void newInstance() {
		synchronized (IMAppSettings.class) {
			sSingleton = new IMAppSettings();
		}
	}

	public boolean getAutoLogin() {
		return mAutoLogin;
	}
}
