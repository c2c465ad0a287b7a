/*
 * Models one team's record, which is stored locally through the IMBaseUsersMgr file machinery and
 * refreshed from a server JSON reply. mTeamID must be set first. While it is 0,
 * generateLocalFullPath builds no file name and parseServerData ignores every reply.
 * parseServerData also ignores a reply whose teamid differs. TeamType maps the integer codes used
 * in the reply to enum constants.
 */
package am.imsdk.model.teaminfo;

import am.imsdk.model.IMBaseUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import android.util.SparseArray;

import org.json.JSONException;
import org.json.JSONObject;

// 私用团队信息
public final class IMPrivateTeamInfo extends IMBaseUsersMgr
{	
	public enum TeamType
	{
		Default(0),
		Group(1)
		;
		
		/**
		 * Built once from values(), so fromInt is a direct lookup by code instead of a scan.
		 */
		private final static SparseArray sValuesArray = new SparseArray();
		static
		{
			for(TeamType type : TeamType.values())
			{
				sValuesArray.put(type.getValue(), type);
			}
		}
		
		private final int value;
		
		private TeamType(int value)
		{
			this.value = value;
		}
		
		public final int getValue()
		{
			return this.value;
		}
		
		/**
		 * For a code with no constant, e.g. 2, this logs and returns null, and parseServerData
		 * stores that null as it is.
		 */
		public static TeamType fromInt(int value)
		{
			TeamType type = (TeamType)sValuesArray.get(value);
			if (type == null)
			{
				DTLog.e("type == null");
			}
			return type;
		}
	}
	
	public long mTeamID; 
	public TeamType mTeamType = TeamType.Default; // 团队类型
	public String mTeamName = ""; //团队名
	public long mOwnerUID; // 拥有者UID(解析时取mFounderUID的值)
	public long mFounderUID; // 创始人UID
	public String mCoreInfo = ""; // 核心信息
	public String mExInfo = ""; // 扩展信息
	public long mMaxCount; // 团队人数上限
	
	public IMPrivateTeamInfo()
	{
		this.addDirectory("IPTI");
		this.addDecryptedDirectory("IMPrivateTeamInfo");
	}
	
	// 根据自身的teamID来构造本地文件名
	@Override
	public final boolean generateLocalFullPath()
	{
		if (this.mTeamID == 0)
		{
			return false;
		}
		// The plain file name is the decimal ID, e.g. team 42 gives "42"; the other name comes
		// from DTTool.getSecretString.
		mDecryptedLocalFileName = "" + this.mTeamID;
		this.mLocalFileName = DTTool.getSecretString(this.mTeamID);
		
		return true;
	}
	
	// 从服务器返回的数据获取团队信息内的数据
	public final void parseServerData(JSONObject jsonObject) throws JSONException
	{
		if (this.mTeamID == 0)
		{
			DTLog.e("mTeamID == 0");
			return;
		}
		
		// 服务器返回的团队ID
		long teamID = jsonObject.getLong("teamid");
		
		if (teamID == 0)
		{
			DTLog.e("teamID == 0");
			return;
		}
		
		if (teamID != this.mTeamID)
		{
			DTLog.e("teamID != mTeamID");
			return;
		}
		
		// 解析返回数据
		// 团队类型
		this.mTeamType = TeamType.fromInt(jsonObject.getInt("teamtype"));
		this.mTeamName = jsonObject.getString("teamname");
		// Fields are assigned as they are read. A return on a zero uid therefore leaves mTeamType
		// and mTeamName already replaced, while the owner, both info fields and mMaxCount keep
		// their old values. A missing required key makes the JSON getters throw to the caller.
		this.mFounderUID = jsonObject.getLong("uid");
		if (this.mFounderUID == 0)
		{
			DTLog.e("mFounderUID == 0");
			return;
		}
		this.mOwnerUID = this.mFounderUID;
		if (jsonObject.has("coreinfo"))
		{
			String coreInfo = jsonObject.getString("coreinfo");
			if (coreInfo.length() > 0)
			{
				// Both info fields arrive Base64-encoded. An empty coreinfo clears mCoreInfo, but
				// an empty or absent exinfo keeps the previous mExInfo.
				this.mCoreInfo = DTTool.getBase64DecodedString(coreInfo);
			}
			else
			{
				this.mCoreInfo = "";
			}
		}
		if (jsonObject.has("exinfo"))
		{
			String exInfo = jsonObject.getString("exinfo");
			if (exInfo.length() > 0)
			{
				this.mExInfo = DTTool.getBase64DecodedString(exInfo);
			}
		}
		
		// A zero maxcount is logged but still stored.
		mMaxCount = jsonObject.getLong("maxcount");
		if (mMaxCount == 0)
		{
			DTLog.e("mMaxCount == 0");
		}
	}
	
}
