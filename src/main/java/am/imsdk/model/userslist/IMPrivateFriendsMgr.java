/*
 * Singleton store of the signed-in user's friends list, persisted through IMBaseUsersMgr in a
 * per-UID directory. The constructor sets the encrypted and plain paths and reads the file only
 * when the UID is positive. getInstance creates the instance lazily with double-checked locking.
 * newInstance always swaps in a fresh instance, which reads the file of whoever is signed in at
 * that time.
 */
package am.imsdk.model.userslist;

import am.imsdk.model.IMBaseUsersMgr;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTTool;

/**
 * 好友列表的容器
 */
public final class IMPrivateFriendsMgr extends IMBaseUsersMgr {
	/**
	 * volatile is required by the double-checked locking in getInstance.
	 */
	private static volatile IMPrivateFriendsMgr sSingleton = null;

	/**
	 * 获取单例指针
	 */
	public static IMPrivateFriendsMgr getInstance() {
		if (sSingleton == null) {
			synchronized (IMPrivateFriendsMgr.class) {
				if (sSingleton == null)
					sSingleton = new IMPrivateFriendsMgr();
			}
		}
		return sSingleton;
	}

	/**
	 * 重置单例对象，重新读取当前登录用户的列表
	 */
	public static void newInstance() {
		synchronized (IMPrivateFriendsMgr.class) {
			sSingleton = new IMPrivateFriendsMgr();
		}
	}

	/**
	 * 构造函数
	 */
	public IMPrivateFriendsMgr() {
		// 已登录时直接从file中读取自己的账号的列表
		if (IMPrivateMyself.getInstance().getUID() <= 0)
			return;
		mUID = IMPrivateMyself.getInstance().getUID();

		// set加密、解密文件路径
		addDirectory("IUM");
		addDecryptedDirectory("IMUserMsg");
		addDirectory(DTTool.getSecretString(mUID));
		addDecryptedDirectory("" + mUID);
		// Same directories as the blacklist and the nearby users; only these file names keep the
		// three lists apart.
		mLocalFileName = "ifl";
		mDecryptedLocalFileName = "IMFriendsList";

		// 读取
		readFromFile();
	}

	@Override
	public final boolean generateLocalFullPath() {
		return mUID > 0;
	}
}
