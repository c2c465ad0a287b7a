/*
 * Keeps the signed-in user's nearby users and the paging state, persisted through IMBaseUsersMgr
 * in a directory chain ending in that user's UID. The constructor stops before setting paths or
 * reading when no positive UID is known. newInstance replaces the singleton, so a later login
 * reads its own file. getInstance creates the object lazily.
 */
package am.imsdk.model;

import am.imsdk.t.DTTool;

import imsdk.data.around.IMMyselfAround;

/**
 * 周围用户的容器，同时保存分页状态和上次查询的位置
 */
public final class IMPrivateAroundUsers extends IMBaseUsersMgr {
	/**
	 * 查询状态，只在内存中保存
	 */
	public IMMyselfAround.State mState = IMMyselfAround.State.Normal;

	/**
	 * 上次查询使用的经纬度，翻页时沿用
	 */
	public double mLongitude;
	public double mLatitude;

	/**
	 * volatile is required by the double-checked locking in getInstance.
	 */
	private static volatile IMPrivateAroundUsers sSingleton = null;

	/**
	 * 获取单例指针
	 */
	public static IMPrivateAroundUsers getInstance() {
		// The unlocked check is the fast path. The second check inside the lock stops two threads
		// from both constructing, which would read the file twice.
		if (sSingleton == null) {
			synchronized (IMPrivateAroundUsers.class) {
				if (sSingleton == null)
					sSingleton = new IMPrivateAroundUsers();
			}
		}
		return sSingleton;
	}

	/**
	 * 重置单例对象，重新读取当前登录用户的列表
	 */
	public static void newInstance() {
		// Unlike getInstance, this always builds a fresh object, dropping the old mState and the
		// last coordinates.
		synchronized (IMPrivateAroundUsers.class) {
			sSingleton = new IMPrivateAroundUsers();
		}
	}

	/**
	 * 构造函数
	 */
	public IMPrivateAroundUsers() {
		// 状态不写入文件，重新读取后总是Normal
		addIgnoreField("mState");

		// 已登录时直接从file中读取自己的账号的周围用户
		if (IMPrivateMyself.getInstance().getUID() <= 0)
			return;
		mUID = IMPrivateMyself.getInstance().getUID();

		// set加密、解密文件路径
		addDirectory("IUM");
		// The encrypted and plain directory chains are built in step: a fixed folder first, then
		// one folder for the user.
		addDecryptedDirectory("IMUserMsg");
		addDirectory(DTTool.getSecretString(mUID));
		addDecryptedDirectory("" + mUID);
		mLocalFileName = "iau";
		mDecryptedLocalFileName = "IMAroundUsers";

		// 读取
		readFromFile();
	}

	/**
	 * Returns false unless mUID is positive, matching the constructor's guard.
	 */
	@Override
	public final boolean generateLocalFullPath() {
		return mUID > 0;
	}
}
