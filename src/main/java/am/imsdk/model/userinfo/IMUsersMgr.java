/*
 * Singleton that maps UIDs to custom user IDs in both directions and caches IMPrivateUserInfo
 * objects. It reads its own file "IUM" once, in the constructor, and newInstance replaces the
 * singleton with one freshly read from that file. getUserInfo creates user infos, passing the UID
 * through sCreatingUID because the IMPrivateUserInfo constructor reads it. The pseudo ID
 * "#CustomerService" resolves to and from IMAppSettings' mCustomerServiceUID instead of the maps.
 */
package am.imsdk.model.userinfo;

import am.imsdk.util.JsonFileModel;
import am.imsdk.model.IMAppSettings;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

// 定义用户管理类
public final class IMUsersMgr extends JsonFileModel
{
	private static volatile IMUsersMgr sSingleton; // 单键对象
	
	// 保存正在创建的用户信息类的UID，供IMPrivateUserInfo的构造函数读取
	private static long sCreatingUID;
	/**
	 * Returns 0 except while getUserInfo is constructing an IMPrivateUserInfo.
	 */
	public static long getCreatingUID()
	{
		return sCreatingUID;
	}
	
	// 单键
	public static IMUsersMgr getInstance()
	{
		if (sSingleton == null)
		{
			synchronized (IMUsersMgr.class)
			{
				if (sSingleton == null)
				{
					sSingleton = new IMUsersMgr();
				}
			}
		}
		return sSingleton;
	}
	
	/**
	 * Replaces the singleton unconditionally, dropping the cached user infos.
	 */
	public static void newInstance()
	{
		synchronized (IMUsersMgr.class)
		{
			sSingleton = new IMUsersMgr();
		}
	}
	///上面是单键定义
	
	// 版本号
	public long mVersionNumber;
	
	// uid和customUserID，方便通过uid找到customUserID
	// key是uid的字符串，value是customUserID
	private HashMap mMapCustomUserIDs = new HashMap();
	
	// uid和customUserID，方便通过customUserID获取到uid
	// key是customUserID，value是uid
	private HashMap mMapUIDs = new HashMap();
	
	// 用户信息管理
	private ArrayList mAryPrivateUserInfos = new ArrayList();
	
	// 本地文件名为IUM
	private IMUsersMgr()
	{
		this.addDirectory("IPUI");
		this.addDecryptedDirectory("IMPrivateUserInfo");
		this.mLocalFileName = "IUM";
		
		this.addIgnoreField("mAryPrivateUserInfos");
		
		// 从本地获取文件数据
		readFromFile();
	}

	// 根据自定义用户ID，获取对应的UID
	public final long getUID(String customUserID)
	{	
		long uid = 0;
		// 判断是否为客服的customUserID
		if (customUserID.equals("#CustomerService"))
		{
			uid = IMAppSettings.getInstance().mCustomerServiceUID;
		}
		// Android保护不让为空
		else if (mMapUIDs.get(customUserID) == null)
		{
			uid = 0;
		}
		else
		{
			DTLog.d("getUID=" + mMapUIDs.get(customUserID) + ", customUserID=" + customUserID);
			// Converting through String.valueOf parses the stored value whatever boxed numeric
			// type the map holds.
			uid = Long.valueOf(String.valueOf(mMapUIDs.get(customUserID)));
		}		
		
		return uid;
	}
	
	// 根据UID来获取对应的自定义用户ID
	public final String getCustomUserID(long uid)
	{
		// uid不得为0
		if (uid == 0)
		{
			DTLog.e("uid == 0");
			return "";
		}
		else if (uid == IMAppSettings.getInstance().mCustomerServiceUID)
		{
			return "#CustomerService";
		}
		
		// 先去取保存在IUM
		String ret = (String)this.mMapCustomUserIDs.get(String.valueOf(uid));
		if (ret == null)
		{
			ret = "";
		}
		return ret;
	}
	
	// 根据用户UID取得用户信息，内部已经有缓存
	public final IMPrivateUserInfo getUserInfo(long uid)
	{
		// 针对传入参数的校验工作
		// 禁止获取0的用户信息
		if (uid == 0)
		{
			DTLog.e("uid == 0");
			return null;
		}
		
		// 判断是否是自己，是自己返回自己的数据信息
		if (IMPrivateMyself.getInstance().getUID() == uid)
		{
			return IMPrivateMyself.getInstance();
		}
		
		// 从缓存中查找
		for (Iterator it = this.mAryPrivateUserInfos.iterator(); it.hasNext(); )
		{
			IMPrivateUserInfo soloUserInfo = (IMPrivateUserInfo)it.next();
			if (soloUserInfo.getUID() == uid)
			{
				return soloUserInfo;
			}
		}
		
		// Reset to 0 straight after construction, so constructions outside this method see no
		// leftover UID.
		sCreatingUID = uid;	
		IMPrivateUserInfo currentUserInfo = new IMPrivateUserInfo();
		sCreatingUID = 0;
		
		// 从本地读取数据
		currentUserInfo.readFromFile();
		
		mAryPrivateUserInfos.add(currentUserInfo);
		
		return currentUserInfo;
	}
	
	// 根据自定义用户ID取得用户信息，内部已经有缓存
	public final IMPrivateUserInfo getUserInfo(String customUserID)
	{
		long uid = this.getUID(customUserID);
		if (uid == 0)
		{
			DTLog.e("uid == 0");
			return null;
		}
		return getUserInfo(uid);
	}
	
	// 设置customUserID对应的UID
	public final void setCustomUserIDForUID(String customUserID, long uid)
	{
		if (customUserID == null)
		{
			DTLog.e("customUserID == null");
			return;
		}
		
		if (customUserID.length() == 0)
		{
			DTLog.e("customUserID.length() == 0");
			return;
		}
		
		if (uid == 0)
		{
			DTLog.e("uid == 0");
			return;
		}
		
		String value = (String)mMapCustomUserIDs.get(String.valueOf(uid));
		// A UID already bound to a different custom ID is logged and left unchanged. E.g. with
		// 5→"a", the call ("b", 5) changes nothing, while ("a", 5) rewrites the same pair. The
		// reverse map is overwritten, so a custom ID that pointed at another UID now points at
		// this one.
		if (value == null || value.equals(customUserID))
		{
			mMapCustomUserIDs.put(String.valueOf(uid), customUserID);
			mMapUIDs.put(customUserID, uid);
		}
		else
		{
			DTLog.e("!value.equals(customUserID),value=" + value + " customUserID=" + customUserID);
		}
	}
}
