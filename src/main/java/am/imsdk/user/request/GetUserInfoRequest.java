/*
 * Fetches chosen properties for a set of users and merges them into the locally cached user
 * records. Callers add non-zero UIDs with addUID and property names with addProperty; both methods
 * skip duplicates. The payload keys are added only when both lists are non-empty. onRecv expects
 * "infolist" to hold one object per requested UID and looks up each user's IMPrivateUserInfo by
 * the returned "uid". It applies only the requested "cid", "baseinfo" and "exinfo" properties,
 * saves the records, and posts CustomUserInfoUpdated after an exinfo update.
 */
package am.imsdk.user.request;

import app.im.socket.Command;
import am.imsdk.command.CommandType;
import am.imsdk.model.userinfo.IMPrivateUserInfo;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.t.DTTool;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("synthetic-access")
public final class GetUserInfoRequest extends Command
{
	/**
	 * Holds the requested UIDs as boxed Longs, and its size must equal the length of the reply's
	 * "infolist".
	 */
	private ArrayList /*Long */ uidList;
	/**
	 * Holds the property names to fetch. onRecv checks it with contains to decide which reply
	 * fields to read.
	 */
	private ArrayList /*String*/ propertyList;
	
	public GetUserInfoRequest()
	{
		super();
		this.cmdTypeValue = CommandType.IM_CMD_USER_GET_INFO.getValue();
		this.uidList = new ArrayList();
		this.propertyList = new ArrayList();
	}
	
	public final void addProperty(String propertyString)
	{
		// A non-String element aborts without adding, although addProperty itself only inserts
		// Strings.
		int maxCount = this.propertyList.size();
		for(int i = 0; i < maxCount; i++)
		{
			Object obj = this.propertyList.get(i);
			if(!(obj instanceof String))
			{
				DTLog.e("!(string instanceof String)");
				return;
			}
			String element = (String)obj;
			if(element.equals(propertyString))
			{
				return;
			}
		}
		
		this.propertyList.add(propertyString);
	}
	
	@Override
	public final void onRecv(JSONObject recvJsonObject) throws JSONException
	{
		JSONArray	jsonArray = recvJsonObject.getJSONArray("infolist");
		if(!(jsonArray instanceof JSONArray))
		{
			DTLog.e("!(jsonArray instanceof JSONArray)");
			return;
		}
		
		// Only the count is compared. Each object is then matched to its user by its own "uid"
		// field, not by its position.
		if(jsonArray.length() != this.uidList.size())
		{
			DTLog.e("jsonArray.length() != mAryUIDs.size()");
			return;
		}
		
		for(int i = 0; i < jsonArray.length(); i++)
		{
			JSONObject object;
			try
			{
				object = jsonArray.getJSONObject(i);
			}
			catch(JSONException ex)
			{
				ex.printStackTrace();
				DTLog.e("jsonArray.getJSONObject is error! jsonArray=" + jsonArray + " i=" + i);
				return;
			}
			
			if(!(object instanceof JSONObject))
			{
				DTLog.e("!(object instanceof JSONObject)");
				return;
			}
			
			long	uid;
			try
			{
				uid = object.getLong("uid");
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				DTLog.e("object.getLong error! object=" + object);
				return;
			}
			
			IMPrivateUserInfo userInfo = IMUsersMgr.getInstance().getUserInfo(uid);
			
			//如果有刷新cid
			if(this.propertyList.contains("cid"))
			{
				String customUserID;
				try
				{
					customUserID = object.getString("cid");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					DTLog.e("object.getString is error! object=" + object + "\n" +e.toString());
					return;
				}
				
				if(customUserID.length() == 0)
				{
					DTLog.e("customUserID.length() == 0");
					return;
				}
				
				// A custom ID already known locally must match the reply. On a mismatch the loop
				// ends before any more info for this user or later users is applied. An unknown ID
				// (an empty local string) is recorded and the manager is saved.
				String localCustomUserID = IMUsersMgr.getInstance().getCustomUserID(uid);
				if(localCustomUserID.length() > 0)
				{
					if(!customUserID.equals(localCustomUserID))
					{
						DTLog.e("!customUserID.equals(localCustomUserID)");
						return;
					}
				}
				else
				{
					IMUsersMgr.getInstance().setCustomUserIDForUID(customUserID, uid);
					IMUsersMgr.getInstance().saveFile();
				}
				
			}
			
			// Base info changes are saved once, at the end of the iteration. The exinfo branch
			// saves on its own, so a reply carrying both properties saves the record twice.
			boolean isNeedSave = false;
			//如果有刷新基础资料
			if(this.propertyList.contains("baseinfo"))
			{
				String baseInfoEncodeString;
				try
				{
					baseInfoEncodeString = object.getString("baseinfo");
				}
				catch(JSONException e)
				{
					e.printStackTrace();
					DTLog.e("object.getString is error! object=" + object);
					return;
				}
				if(baseInfoEncodeString != null)
				{
					// The server sends base info Base64 encoded, and it is decoded before being
					// stored.
					String baseInfo = DTTool.getBase64DecodedString(baseInfoEncodeString);
					userInfo.setBaseInfo(baseInfo);
					isNeedSave = true;
				}
			}
			
			//如果有扩展信息
			if(this.propertyList.contains("exinfo"))
			{
				// Unlike the other fields, a missing "exinfo" is not an error. It becomes an empty
				// string, which still overwrites mExInfo and still triggers the save and
				// notification.
				String encodedEXinfo = null;
				try
				{
					encodedEXinfo = object.getString("exinfo");
				}
				catch (JSONException ex)
				{
				}
				if(encodedEXinfo == null)
				{
					encodedEXinfo = "";
				}
				if(encodedEXinfo.length() > 0)
				{
					encodedEXinfo = DTTool.getBase64DecodedString(encodedEXinfo);
				}
				
				userInfo.mExInfo = encodedEXinfo;
				userInfo.saveFile();
				DTNotificationCenter.getInstance().postNotification("CustomUserInfoUpdated", userInfo.getCustomUserID());
			}
			if(isNeedSave)
			{
				userInfo.saveFile();
			}
		}
	}
	
	@SuppressWarnings("boxing")
	public final void addUID(long uid)
	{
		if(0 != uid)
		{
			Iterator iterator = this.uidList.iterator();
			while (iterator.hasNext())
			{
			  Object uidObject = iterator.next();
			  if(!(uidObject instanceof Long))
			  {
				  DTLog.e("!(uidObject instanceof Long)");
				  return;
			  }
			  long existUID = (Long)uidObject;
			  if(existUID == uid)
			  {
				  return;
			  }
			}
			this.uidList.add(uid);
		}
		else
		{
			DTLog.e("0 == uid");
		}
	}
	
	@SuppressWarnings("boxing")
	@Override
	public final void initSendJsonObject() throws JSONException
	{
		if(this.uidList.size() == 0)
		{
			DTLog.e("mAryUIDs.size() == 0");
			return;
		}
		if(this.propertyList.size() == 0)
		{
			DTLog.e("mAryProperties.size() == 0");
			return;
		}
		
		this.sendJsonObject.put("uidlist", new JSONArray(this.uidList));
		this.sendJsonObject.put("propertylist", new JSONArray(this.propertyList));
	}
	
}
