/*
 * Defines the shared base for user and team chat messages, answering type questions and reading
 * type-specific fields out of the message content. Each type check branches on whether the object
 * is an IMUserMsg or an IMTeamMsg and compares that subclass's type enum. Any other subclass is
 * logged and treated as not matching. For audio, photo, file-text and membership messages,
 * mContent holds a JSON object, which getExtraData parses once and caches in mExtraData. The
 * accessors read from that cache and fall back to the raw mContent or a default when a key is
 * missing.
 */
package am.imsdk.model.ambase;

import am.imsdk.util.JsonFileModel;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.amim.IMUserMsg.UserMsgType;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.amimteam.IMTeamMsg.TeamMsgType;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IMBaseMsg extends JsonFileModel
{
	
//	audio 类型：
//		{
//			“durationInMilliSeconds”: 3000
//			“fileID”: ,
//			“format”:
//		}
//	photo 类型：
//		{
//			“fileID”: ,
//			“height”: ,
//			“width”: 
//		}
//	fileText 类型：
//		{
//			“fileID”: 
//		}
//	receive team msg 类型：
//		IMSDKGroupNewUser 类型：
//			{
//				“customUserID”: ,
//				“uid”: 
//			}
//		IMSDKGroupUserRemoved 类型：
//			{
//				“customUserID”: ,
//				“uid”: 
//			}
	
	public JSONObject mExtraData;
	
	public long mMsgID;
	public long mClientSendTime;
	public long mServerSendTime;
	public String mFromCustomUserID = "";
	public String mContent = "";
	/**
	 * True for messages received from the server. IMUserMsg uses it to pick the opposite party and
	 * the "R_" or "S_" file name prefix.
	 */
	public boolean mIsRecv;
	
	public abstract String getSendStatusChangedNotificationKey();
	
	public IMBaseMsg() 
	{
		mLevel = 2;
	}
	
	/**
	 * Only team messages whose type is IMSDKGroupNewUser or IMSDKGroupUserRemoved carry an
	 * operation user. Every user message returns false.
	 */
	public boolean shouldHasOperationUser()
	{
		boolean ret = false;
		
		if(this instanceof IMTeamMsg)
		{
			IMTeamMsg currentObject = (IMTeamMsg)this;
			if(currentObject.mTeamMsgType == TeamMsgType.IMSDKGroupNewUser||currentObject.mTeamMsgType == TeamMsgType.IMSDKGroupUserRemoved)
			{
				ret = true;
			}
			else 
			{
				ret = false;
			}
		}
		
		return ret;
	}
	
	public boolean shouldHasFileID()
	{
		return isAudioMsg() || isPhotoMsg() || isFileTextMsg();
	}
	
	/**
	 * ret starts true and is cleared only on a type mismatch, so the result is true only when the
	 * subclass's type is exactly Audio.
	 */
	public boolean isAudioMsg()
	{
		boolean ret = true;
		
		if(this instanceof IMUserMsg)
		{
			IMUserMsg currentObject = (IMUserMsg)this;
			if(currentObject.mUserMsgType != UserMsgType.Audio)
			{
				ret = false;
			}
		}
		else if(this instanceof IMTeamMsg)
		{
			IMTeamMsg currentObject = (IMTeamMsg)this;
			if(currentObject.mTeamMsgType != TeamMsgType.Audio)
			{
				ret = false;
			}
		}
		else 
		{
			DTLog.e("!(this instanceof IMTeamMsg)");
			
			ret = false;
		}
		
		return ret;
	}
	
	public boolean isPhotoMsg()
	{
		boolean ret = true;
		
		if(this instanceof IMUserMsg)
		{
			IMUserMsg currentObject = (IMUserMsg)this;
			if(currentObject.mUserMsgType != UserMsgType.Photo)
			{
				ret = false;
			}
		}
		else if(this instanceof IMTeamMsg)
		{
			IMTeamMsg currentObject = (IMTeamMsg)this;
			if(currentObject.mTeamMsgType != TeamMsgType.Photo)
			{
				ret = false;
			}
		}
		else 
		{
			DTLog.e("!(this instanceof IMTeamMsg)");
			
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Both the normal and the custom file-text types count, for user and team messages alike.
	 */
	public boolean isFileTextMsg()
	{
		boolean ret = false;
		
		if(this instanceof IMUserMsg)
		{
			IMUserMsg currentObject = (IMUserMsg)this;
			if(currentObject.mUserMsgType == UserMsgType.NormalFileText || currentObject.mUserMsgType == UserMsgType.CustomFileText)
			{
				ret = true;
			}
		}
		else if(this instanceof IMTeamMsg)
		{
			IMTeamMsg currentObject = (IMTeamMsg)this;
			
			if(currentObject.mTeamMsgType == TeamMsgType.NormalFileText || currentObject.mTeamMsgType == TeamMsgType.CustomFileText)
			{
				ret = true;
			}
		}
		else 
		{
			DTLog.e("!(this instanceof IMTeamMsg)");
			
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * For a user message this works only on group-notice types. It reads "groupID" from the extra
	 * data and falls back to the whole mContent when that is a legal group ID. A team message
	 * derives its group ID from mTeamID instead. Any failure yields "".
	 */
	public String getGroupID()
	{
		String ret = "";
		
		if(this instanceof IMUserMsg)
		{
			IMUserMsg currentObject = (IMUserMsg)this;
			
			if(currentObject.mUserMsgType == UserMsgType.IMSDKGroupNoticeBeAdded || 
					currentObject.mUserMsgType == UserMsgType.IMSDKGroupNoticeBeRemoved)
			{
				try 
				{
					// getString throws when the key is absent, which leaves ret as "" so that the
					// mContent fallback below is tried.
					ret = getExtraData().getString("groupID");
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				if(!IMParamJudge.isGroupIDLegal(ret))
				{
					if(IMParamJudge.isGroupIDLegal(mContent))
					{
						ret = mContent;
					}
					else 
					{
						ret = "";
						
						DTLog.e("!IMParamJudge.isGroupIDLegal(mContent)");
					}
				}
			}
			else 
			{
				DTLog.e("userMsg.mUserMsgType != UserMsgType.IMSDKGroupNoticeBeAdded && userMsg.mUserMsgType != UserMsgType.IMSDKGroupNoticeBeRemoved ," 
						+ "userMsg.mUserMsgType=" + currentObject.mUserMsgType);
				
				ret = "";
			}
		}
		else if(this instanceof IMTeamMsg)
		{
			IMTeamMsg currentObject = (IMTeamMsg)this;
			
			ret = DTTool.getGroupIDFromTeamID(currentObject.mTeamID);
		}
		else
		{
			DTLog.e("!(this instanceof IMTeamMsg)");
			
			ret = "";
		}
		
		return ret;
	}
	
	/**
	 * The empty object is assigned before any type check, so afterwards mExtraData is never null
	 * and repeated calls return at once. Message types that carry no JSON, empty content and
	 * unparsable content all leave that empty object in place.
	 */
	private void createExtraData()
	{
		if(mExtraData != null)
		{
			return;
		}
		
		mExtraData = new JSONObject();
		
		if(this instanceof IMTeamMsg)
		{
			IMTeamMsg teamMsg = (IMTeamMsg)this;
			
			if(isAudioMsg() || isPhotoMsg() || isFileTextMsg() || 
					teamMsg.mTeamMsgType == TeamMsgType.IMSDKGroupNewUser ||
					teamMsg.mTeamMsgType == TeamMsgType.IMSDKGroupUserRemoved)
			{
				
			}
			else {
				return;
			}
			
			
		}
		
		if(this instanceof IMUserMsg)
		{
			IMUserMsg userMsg = (IMUserMsg)this;
			
			if(isAudioMsg() || isPhotoMsg() || isFileTextMsg() ||
					userMsg.mUserMsgType == UserMsgType.IMSDKGroupNoticeBeAdded ||
					userMsg.mUserMsgType == UserMsgType.IMSDKGroupNoticeBeRemoved)
			{
				
			}
			else {
				return;
			}
			
		}
		
		if(mContent == null || mContent.length() == 0)
		{
			DTLog.e("mContent == null");
			
			return;
		}
		
		try 
		{
			// If parsing throws, the assignment does not happen and the empty object created above
			// stays cached.
			mExtraData = new JSONObject(mContent);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			
			DTLog.e("new JSONObject JSONException ! mContent=" + mContent);
		}
		
	}
	
	public JSONObject getExtraData()
	{
		if(mExtraData != null)
		{
			return mExtraData;
		}
		else 
		{
			createExtraData();
			
			return mExtraData;
		}
		
	}
	
	/**
	 * Returns whole seconds, rounded to the nearest second with a minimum of 1. For example, 3000
	 * ms gives (3000+500)/1000 = 3, 1499 ms gives 1, and 400 ms gives 900/1000 = 0, which is
	 * raised to 1. A missing duration key also gives 1. A wrong message type gives 0.
	 */
	public long getAudioDuration()//秒
	{
		long result = 0;
		
		if(this instanceof IMUserMsg)
		{
			IMUserMsg currentObject = (IMUserMsg)this;
			if(currentObject.mUserMsgType != UserMsgType.Audio)
			{
				DTLog.e("userMsg.mUserMsgType != UserMsgType.Audio , userMsg.mUserMsgType=" + currentObject.mUserMsgType);
				
				return result;
			}
		}
		else if(this instanceof IMTeamMsg)
		{
			IMTeamMsg currentObject = (IMTeamMsg)this;
			
			if(currentObject.mTeamMsgType != TeamMsgType.Audio)
			{
				DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.Audio , teamMsg.mTeamMsgType=" + currentObject.mTeamMsgType);
				
				return result;
			}
		}
		else 
		{
			DTLog.e("!(this instanceof IMTeamMsg)");
			
			return result;
		}
		
		if(mExtraData == null)
		{
			createExtraData();
		}
		
		if(mExtraData == null)
		{
			DTLog.e("mExtraData == null");
			
			return result;
		}
		
		long durationInMilliSeconds = 0;
		try 
		{
			durationInMilliSeconds = mExtraData.getLong("durationInMilliSeconds");
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		result = (durationInMilliSeconds + 500) / 1000;
		
		if(result == 0)
		{
			result = 1;
		}
		
		return result;
	}
	
	/**
	 * There is no type check here; any message without a "height" key yields 0.
	 */
	public double getPhotoHeight()
	{
		double ret = 0;
		
		try 
		{
			ret = getExtraData().getDouble("height");
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public double getPhotoWidth()
	{
		double ret = 0;
		
		try 
		{
			ret = getExtraData().getDouble("width");
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Returns 0 when mFromCustomUserID is not a legal ID; otherwise the users manager maps it to a
	 * UID.
	 */
	public long getFromUID()
	{
		long ret = 0;
		
		if(!IMParamJudge.isCustomUserIDLegal(mFromCustomUserID))
		{
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(mFromCustomUserID) , mFromCustomUserID=" + mFromCustomUserID);
		}
		else 
		{
			ret = IMUsersMgr.getInstance().getUID(mFromCustomUserID);
		}
		
		return ret;
	}
	
	/**
	 * Writes the file ID into the cached extra data and re-serializes it into mContent, so the two
	 * stay in step.
	 */
	public void setFileID(String fileID)
	{
		if(!IMParamJudge.isFileIDLegal(fileID))
		{
			DTLog.e("!IMParamJudge.isFileIDLegal(fileID), fileID=" + fileID);
			
			return;
		}
		
		try 
		{
			getExtraData().put("fileID", fileID);
			
			// The string round trip makes an independent copy. Removing "progress" then affects
			// only the serialized mContent and leaves the cached extra data untouched.
			JSONObject tempJsonObject = new JSONObject(getExtraData().toString());
			
			// In org.json, putting null removes the key, so "progress" is never written into
			// mContent.
			tempJsonObject.put("progress", null);
			
			mContent = tempJsonObject.toString();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			
			DTLog.e("JSONException ! fileID=" + fileID + " getExtraData().toString()=" + getExtraData().toString());
		}
		
	}
	
	public String getFileID()
	{
		String ret = "";
		
		if(!shouldHasFileID())
		{
			DTLog.e("!shouldHasFileID()");
			
			return ret;
		}
		
		try 
		{
			ret = getExtraData().getString("fileID");
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			
			// Content that is not a JSON object with a fileID key is taken to be the file ID
			// itself. It still has to pass the legality check below.
			ret = mContent;
		}
		
		if(!IMParamJudge.isFileIDLegal(ret))
		{
			DTLog.e("!IMParamJudge.isFileIDLegal(fileID) , fileID=" + ret);
			
			ret = "";
		}
		
		return ret;
	}
	
	public String getAudioFormat()
	{
		String format = "";
		
		if(!isAudioMsg())
		{
			DTLog.e("!isAudioMsg()");
			
			return format;
		}
		
		JSONObject extraData = getExtraData();
				
		try 
		{
			format = extraData.getString("format");
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			
			// Audio content without a "format" key falls back to "iLBC".
			format = "iLBC";
		}
		
		return format;
	}
	
	public String getOperationCustomUserID()
	{
		String customUserID = "";
		
		if(!shouldHasOperationUser())
		{
			DTLog.e("!shouldHasOperationUser()");
			
			return customUserID;
		}
		
		try 
		{
			// The exception is deliberately ignored. A missing key leaves customUserID empty,
			// which the legality check then routes to the mContent fallback.
			customUserID = getExtraData().getString("customUserID");
		} 
		catch (JSONException e) 
		{
		}
		
		if(!IMParamJudge.isCustomUserIDLegal(customUserID))
		{
			customUserID = mContent;
			
			if(!IMParamJudge.isCustomUserIDLegal(customUserID))
			{
				DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID)");
				
				customUserID="";
			}
		}
		
		return customUserID;
	}
	
	/**
	 * Prefers the "uid" stored in the content. Only when that is missing or 0 does it resolve the
	 * operation custom user ID through the users manager. It returns 0 if both fail.
	 */
	public long getOperationUID()
	{
		long ret = 0;
		
		if(!shouldHasOperationUser())
		{
			DTLog.e("!shouldHasOperationUser()");
			
			return ret;
		}
		
		try 
		{
			ret = getExtraData().getLong("uid");
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		if(ret == 0)
		{
			String customUserID = getOperationCustomUserID();
			
			if(!IMParamJudge.isCustomUserIDLegal(customUserID))
			{
				DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID) , customUserID=" + customUserID);
			}
			else 
			{
				ret = IMUsersMgr.getInstance().getUID(customUserID);
			}
		}
		
		return ret;
	}
}
