/*
 * Keeps the logged-in user's recent contacts as a process-wide singleton backed by a per-user
 * file, and accepts a new contact only after a series of checks. When a UID is set, the
 * constructor records it, builds the encrypted and decrypted directory and file names under that
 * UID, and loads the saved list. insert requires the stored UID to still match the current login,
 * both parallel lists to exist with equal sizes, and the custom user ID to resolve to a UID. Only
 * then does it hand off to the base class. newInstance replaces the shared object so the list is
 * read again for whoever is logged in now.
 */
package am.imsdk.model.im;

import am.imsdk.model.IMBaseUsersMgr;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

/**
 * 最近联系人的容器
 */
public final class IMPrivateRecentContacts extends IMBaseUsersMgr {
	private static volatile IMPrivateRecentContacts sSingleton = null;
	
	/**
	 * 获取单例指针
	 */
	public static IMPrivateRecentContacts getInstance() {
		// Double-checked locking: the volatile field means that once the unlocked read sees a
		// non-null value, the object is fully built.
		if (sSingleton == null)
		{
			synchronized (IMPrivateRecentContacts.class) 
			{
				if (sSingleton == null)
					sSingleton = new IMPrivateRecentContacts();
			}
		}
		return sSingleton;
	}
	
	/**
	 * 重置单例对象
	 */
	public static void newInstance() {
		synchronized (IMPrivateRecentContacts.class) {
			// The replacement is unconditional. Callers still holding the old object keep its old
			// UID, and insert refuses them once the login has changed.
			sSingleton = new IMPrivateRecentContacts();
		}
	}
	
	/**
	 * 构造函数
	 */
	public IMPrivateRecentContacts() {
		// 已登录时直接从file中读取自己的账号的最近联系人
		if (IMPrivateMyself.getInstance().getUID() <= 0)
			return;
		mUID = IMPrivateMyself.getInstance().getUID();

		// set加密、解密文件路径
		addDirectory("IUM");
        addDecryptedDirectory("IMUserMsg");
		addDirectory(DTTool.getSecretString(mUID));
        addDecryptedDirectory("" + mUID);
		mLocalFileName = "irc";
        mDecryptedLocalFileName = "IMRecentContacts";
		
		// 读取
		readFromFile();
	}

	@Override
	public final boolean generateLocalFullPath() {
		// No path is produced unless the UID is positive, so an object built while logged out
		// cannot be read or written.
		return mUID > 0;
	}
	
	public final String notificationKey() {
		return "recentContactsChanged";
	}

	@Override
	public final boolean insert(String customUserID) 
	{
		if (mUID == 0) {
			DTLog.e("mUID == 0");
			return false;
		}

		if (mUID != IMPrivateMyself.getInstance().getUID()) {
			DTLog.e("mUID != IMPrivateMyself.getInstance().getUID(), mUID=" + mUID + " IMPrivateMyself.getInstance().getUID()=" + IMPrivateMyself.getInstance().getUID());
			return false;
		}


		if (mUIDsList == null) {
			DTLog.e("mUIDsList == null");
			return false;
		}


		if (mCustomUserIDsList == null) {
			DTLog.e("mCustomUserIDsList == null");
			return false;
		}


		// The two lists hold one UID per custom user ID, so unequal sizes mean they are out of
		// step and nothing is added.
		if (mUIDsList.size() != mCustomUserIDsList.size()) {
			DTLog.e("IMPrivateRecentContacts mUIDsList.size() != mCustomUserIDsList.size()");
			return false;
		}


		if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID),customUserID=" + customUserID);
			return false;
		}


		// Customer-service accounts are looked up first. The general users manager is asked only
		// when that gives 0, and 0 from both means the ID is unknown.
		long uid = IMCustomerServiceMgr.getInstance().getUID(customUserID);
		if (uid == 0) {
			uid = IMUsersMgr.getInstance().getUID(customUserID);
		}

		if (uid == 0) {
			DTLog.e("uid == 0 , customUserID=" + customUserID);
			return false;
		}

		return super.insert(customUserID);
	}
}
