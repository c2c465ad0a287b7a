/*
 * Singleton store of the signed-in user's blacklist, persisted through IMBaseUsersMgr in a per-UID
 * directory. The constructor sets the encrypted and plain paths and reads the file only when the
 * UID is positive. getInstance creates the instance lazily with double-checked locking.
 * newInstance always swaps in a fresh instance, which reads the file of whoever is signed in at
 * that time.
 */
package am.imsdk.model.userslist;

import am.imsdk.model.IMBaseUsersMgr;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTTool;

/**
 * 黑名单的容器
 */
public final class IMPrivateBlacklistMgr extends IMBaseUsersMgr {
	/**
	 * volatile is required by the double-checked locking in getInstance.
	 */
	private static volatile IMPrivateBlacklistMgr sSingleton = null;

	/**
	 * 获取单例指针
	 */
	public static IMPrivateBlacklistMgr getInstance() {
		if (sSingleton == null) {
			synchronized (IMPrivateBlacklistMgr.class) {
				if (sSingleton == null)
					sSingleton = new IMPrivateBlacklistMgr();
			}
		}
		return sSingleton;
	}

	/**
	 * 重置单例对象，重新读取当前登录用户的列表
	 */
	public static void newInstance() {
		synchronized (IMPrivateBlacklistMgr.class) {
			sSingleton = new IMPrivateBlacklistMgr();
		}
	}

	/**
	 * 构造函数
	 */
	public IMPrivateBlacklistMgr() {
		// 已登录时直接从file中读取自己的账号的列表
		if (IMPrivateMyself.getInstance().getUID() <= 0)
			return;
		mUID = IMPrivateMyself.getInstance().getUID();

		// set加密、解密文件路径
		addDirectory("IUM");
		addDecryptedDirectory("IMUserMsg");
		addDirectory(DTTool.getSecretString(mUID));
		addDecryptedDirectory("" + mUID);
		// Same directories as the friends list and the nearby users; only these file names keep
		// the three lists apart.
		mLocalFileName = "ibl";
		mDecryptedLocalFileName = "IMBlacklist";

		// 读取
		readFromFile();
	}

	@Override
	public final boolean generateLocalFullPath() {
		return mUID > 0;
	}
}
