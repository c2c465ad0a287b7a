/*
 * Holds one user's profile and location data, persisted to a file named from the UID. The
 * constructor takes no UID; it copies the one IMUsersMgr publishes through getCreatingUID just
 * before construction, and no setter changes it later. setBaseInfo keeps the raw base-info string
 * consistent with its parsed JSON, photo ID and nickname. The custom user ID and the
 * IMUserLocation are fetched or created lazily.
 */
package am.imsdk.model.userinfo;

import am.imsdk.util.JsonFileModel;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import imsdk.data.IMUserLocation;

import org.json.JSONException;
import org.json.JSONObject;

// 私用用户信息
public class IMPrivateUserInfo extends JsonFileModel 
{
	protected long mUID;
	private String mCustomUserID = "";
	
	// 最后位置信息更新时间
	public long mLastUpdateTime;
	// 纬度
	public double mLatitude;
	// 经度
	public double mLongitude;
	// 用户位置信息
	private IMUserLocation mUserLocation;
	/**
	 * Non-zero only while getUserLocation runs the IMUserLocation constructor, carrying the
	 * owner's UID to it.
	 */
	public static long sCreatingLocationUID;
	
	public IMPrivateUserInfo()
	{
		this.addIgnoreField("mUserLocation");
		this.addIgnoreField("mCustomUserID");
		
		this.addDirectory("IPUI");
		this.addDecryptedDirectory("IMPrivateUserInfo");
		
		// IMPrivateMyself is exempt from this check. Any other instance built outside getUserInfo
		// gets UID 0, and generateLocalFullPath then returns false.
		if (IMUsersMgr.getCreatingUID() == 0 && !(this instanceof IMPrivateMyself))
		{
			DTLog.e("IMUsersMgr.getCreatingUID() == 0 && !(this instanceof IMPrivateMyself)");
		}
		
		this.mUID = IMUsersMgr.getCreatingUID();
	}
	
	@Override
	public boolean generateLocalFullPath() 
	{
		if (this.mUID == 0)
		{
			return false;
		}
				
		// 利用自身的UID生成最终存放在手机上的本地路径
		this.mLocalFileName = DTTool.getSecretString(mUID);
		mDecryptedLocalFileName = "" + this.mUID;
		return true;
	}

	public String getCustomUserID()
	{
		if (mUID == 0)
		{
			return "";
		}
		
		// Only a non-empty result is cached, so an unknown UID repeats the IMUsersMgr lookup on
		// every call.
		if (mCustomUserID.length() == 0)
		{
			mCustomUserID = IMUsersMgr.getInstance().getCustomUserID(mUID);
		}
		
		return mCustomUserID;
	}
	
	public String mAppKeyLogin = ""; // 用户appkey登录
	public String mPlatformLogin = ""; // 用户平台登录
	
	protected String mBaseInfo = ""; // 用户app自定义的基本信息
	public String mExInfo = ""; // 扩展信息
	
	// 封装业务需要的信息(为了方便最常用信息的调用，将常用部分解析出来)
	protected JSONObject mBaseInfoJsonObject = new JSONObject();
	// 主图文件ID
	protected String mMainPhotoFileID = "";
	// app自定义的昵称
	protected String mNickname = "";
	
	public long getUID()
	{
		// 该变量不擅提供更改的方法
		return mUID;
	}
	
	// 自定义用户信息
	public String getCustomUserInfo()
	{
		return mExInfo;
	}
	
	// 当前用户主图文件ID
	public String getMainPhotoFileID()
	{
		// 简单数据保护，返回值必须不能为空，但可以为0字符串
		if (mMainPhotoFileID == null)
		{
			mMainPhotoFileID = "";
		}
		return mMainPhotoFileID;
	}
	
	// 当前用户昵称
	public String getNickname()
	{	
		// 简单数据保护，返回值必须不能为空，但可以为0字符串
		if (mNickname == null)
		{
			mNickname = "";
		}
		return mNickname;
	}
	
	// // 当前用户app自定义的基本信息	
	public String getBaseInfo()
	{
		return this.mBaseInfo;
	}
	// // 当前用户app自定义的基本信息	
	public void setBaseInfo(String baseInfo)
	{
		// 客户端简单数据过滤
		if (baseInfo == null)
		{
			baseInfo = "";
		}
		
		DTLog.d(baseInfo);
		
		// An equal string returns early, so nothing is re-parsed and the derived fields stay as
		// they are.
		if (this.mBaseInfo.equals(baseInfo))
		{
			return;
		}
		
		
		// 更新基本信息
		this.mBaseInfo = baseInfo;
		// 解析基本信息的值
		// 清理掉原来的json数据
		mBaseInfoJsonObject = new JSONObject();
		// 清理掉原来的主图文件ID、昵称
		mMainPhotoFileID = "";
		mNickname = "";
		try 
		{
			// 简单数据保护，保证baseInfo一定要是json数据，解析成可用的mBaseInfoJsonObject
			mBaseInfoJsonObject = new JSONObject(this.mBaseInfo);
			
			if (mBaseInfoJsonObject.has("p"))
			{
				mMainPhotoFileID = mBaseInfoJsonObject.getString("p");	
			}
			if (mBaseInfoJsonObject.has("n"))
			{
				mNickname = mBaseInfoJsonObject.getString("n");
			}
		} 
		catch (JSONException e) 
		{
			// json转换失败，说明baseInfo的值非法，需要注意
			e.printStackTrace();
			// On invalid JSON, mBaseInfo keeps the new string while the JSON object, photo ID and
			// nickname stay at the empty values set above.
			DTLog.e("mBaseInfoJsonObject.get error! mBaseInfoJsonObject=" + mBaseInfoJsonObject);
			return;
		}
		
		// 保护
		if (mMainPhotoFileID == null)
		{
			mMainPhotoFileID = "";
		}
		
		// 保护
		if (mNickname == null)
		{
			mNickname = "";
		}
	}

	// 获取用户位置
	public IMUserLocation getUserLocation()
	{
		if (mUserLocation == null)
		{
			// Set around the constructor and cleared right after. The created object is reused on
			// later calls.
			sCreatingLocationUID = mUID;
			mUserLocation = new IMUserLocation();
			sCreatingLocationUID = 0;
		}
		
		return mUserLocation;
	}
}
