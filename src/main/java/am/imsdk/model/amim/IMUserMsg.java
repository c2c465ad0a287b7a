/*
 * Models a one-to-one chat message: it is built from a server JSON object or filled in by the
 * sender, and it is persisted to a per-user, per-peer file. The receive constructor decodes the
 * type code and maps the peer UIDs to custom user IDs through the customer-service manager and the
 * users manager. generateLocalFullPath builds the storage path from the logged-in user's UID, the
 * opposite party and the message ID or client send time. readFromFile then sets mStatus according
 * to whether a server message ID is present. The opposite party is the sender for received
 * messages and the recipient for sent ones.
 */
package am.imsdk.model.amim;

import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.ambase.IMBaseMsg;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import android.util.SparseArray;

import imsdk.data.localchatmessagehistory.IMChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class IMUserMsg extends IMBaseMsg
{
	/**
	 * Points at the message whose IMChatMessage is being constructed, and only for the duration of
	 * that constructor call in getUserChatMessage. Otherwise it is null.
	 */
	public static IMUserMsg sCreatingUserMsg;
	private IMChatMessage mUserChatMessage;
	public String mToCustomUserID = "";

	public UserMsgType mUserMsgType = UserMsgType.Normal;
	/**
	 * 0 once the message has a server message ID, -1 after loading a sent message that never got
	 * one (see readFromFile).
	 */
	public int mStatus = 0;
	
	private boolean showMsgTime;

	public static enum UserMsgType 
	{
		Normal(0),Unit(1),Audio(2),Photo(3),NormalFileText(4),Video(5),File(6),System(9)
		,IMSDKFriendRequest(10),IMSDKAgreeToFriendRequest(11),IMSDKRejectToFriendRequest(12),IMSDKBlacklist(13)
		,IMSDKNotice(20),IMSDKNoticeFileText(24),IMSDKGroupNoticeBeAdded(31),IMSDKGroupNoticeBeRemoved(32),Custom(100),CustomFileText(104);

		private final int value;

		private UserMsgType(int value) 
		{
			this.value = value;
		}

		public final int getValue() 
		{
			return this.value;
		}
		
		private static final SparseArray<UserMsgType> sValuesArray = new SparseArray<UserMsgType>();

		static 
		{
			for (final UserMsgType each : values()) 
			{
				sValuesArray.put(each.getValue(), each);
			}
		}

		/**
		 * Unknown codes, for example 7 or 8 (which are not in the table), give null, so
		 * mUserMsgType can be null after parsing.
		 */
		public static UserMsgType fromInt(int value) 
		{
			UserMsgType ret = null;

			ret = sValuesArray.get(value);
			
			if(ret == null)
			{
				DTLog.e("type == null");
				return null;
			}
			
			return ret;
		}
	}

	public IMUserMsg()
	{
		addIgnoreField("mStatus");
		addIgnoreField("mState");
		addIgnoreField("mUserChatMessage");
		addIgnoreField("mExtraData");
	}

	/**
	 * Any missing key or zero UID returns early and leaves the fields set so far. A message whose
	 * recipient cannot be resolved therefore also has an empty mFromCustomUserID.
	 */
	public IMUserMsg(JSONObject recvJsonObject)
	{
		this();

		if(recvJsonObject == null)
		{
			DTLog.e("recvJsonObject == null");
			return;
		}

		mIsRecv = true;

		try
		{
			mServerSendTime = recvJsonObject.getLong("sendtime");

			mContent = recvJsonObject.getString("msgcontent");

			mMsgID = recvJsonObject.getLong("msgid");

			mUserMsgType = UserMsgType.fromInt(recvJsonObject.getInt("msgtype"));

			{
				long uid = recvJsonObject.getLong("touid");
				if(uid == 0)
				{
					DTLog.e("uid == 0");
					return;
				}

				// Customer-service IDs are tried before ordinary users; an empty string means the
				// manager does not know the UID.
				mToCustomUserID = IMCustomerServiceMgr.getInstance().getCustomUserID(uid);
				if(mToCustomUserID.length() == 0)
				{
					mToCustomUserID = IMUsersMgr.getInstance().getCustomUserID(uid);
				}

				if(mToCustomUserID.length() == 0)
				{
					DTLog.e("mToCustomUserID.length() == 0");
					return;
				}
			}

			{
				long uid = recvJsonObject.getLong("fromuid");
				if(uid == 0)
				{
					DTLog.e("uid == 0");
					return;
				}

				mFromCustomUserID = IMCustomerServiceMgr.getInstance().getCustomUserID(uid);
				if(mFromCustomUserID.length() == 0)
				{
					mFromCustomUserID = IMUsersMgr.getInstance().getCustomUserID(uid);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			DTLog.e("recvJsonObject.get error! recvJsonObject=" + recvJsonObject);
			return;
		}

		mStatus = 0;
	}
	
	public boolean isShowMsgTime()
	{
		return showMsgTime;
	}
	
	public void setShowMsgTime(boolean b)
	{
		showMsgTime = b;
	}

	/**
	 * Returns false when nobody is logged in, for Unit messages, or when the opposite party is
	 * unknown. The path has three directory levels: the fixed "IUM"/"IMUserMsg" level, the own
	 * UID, and the opposite custom user ID.
	 */
	@Override
	public boolean generateLocalFullPath()
	{
		if(IMPrivateMyself.getInstance().getUID() == 0)
		{
			DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");
			return false;
		}

		if(mUserMsgType == UserMsgType.Unit)
		{
			DTLog.e("mUserMsgType == UserMsgType.Unit");
			return false;
		}

		setDirectory("IUM",0);
		setDecryptedDirectory("IMUserMsg", 0);

		setDirectory(DTTool.getSecretString(IMPrivateMyself.getInstance().getUID()), 1);
		setDecryptedDirectory("" + IMPrivateMyself.getInstance().getUID(), 1);

		String oppositeCustomUserID = getOppositeCustomUserID();

		if(oppositeCustomUserID.length() == 0)
		{
			return false;
		}

		setDirectory(DTTool.getMD5String(oppositeCustomUserID), 2);
		setDecryptedDirectory(oppositeCustomUserID, 2);

		if(mIsRecv)
		{
			if(mMsgID == 0)
			{
				DTLog.e("mMsgID == 0");
				return false;
			}

			// A received message with ID 42 gets the decrypted name "R_42". Received messages must
			// have an ID, because the name has no other source.
			mLocalFileName = "R_" + DTTool.getSecretString(mMsgID);
			mDecryptedLocalFileName = "R_" + mMsgID;
		}
		else 
		{
			if(mMsgID != 0)
			{
				mLocalFileName = "S_" + DTTool.getSecretString(mMsgID);
				mDecryptedLocalFileName = "S_" + mMsgID;
			}		
			else 
			{
				// An unsent message with no server ID is keyed by its client send time. For
				// example, 1700 gives the decrypted name "1700" with no prefix.
				mLocalFileName = DTTool.getSecretString(mClientSendTime);
				mDecryptedLocalFileName = "" + mClientSendTime;
			}
		}

		{
			return true;
		}	
	}

	public String getOppositeCustomUserID()
	{
		if(IMPrivateMyself.getInstance().getUID() == 0)
		{
			DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");
			return "";
		}

		return mIsRecv ? mFromCustomUserID:mToCustomUserID;
	}

	public long getOppositeUID()
	{
		if(IMPrivateMyself.getInstance().getUID() == 0)
		{
			DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");
			return 0;
		}

		return mIsRecv ? getFromUID():getToUID();
	}

	/**
	 * Looks in the users manager first and the customer-service manager second, which is the
	 * reverse of the constructor's order. It returns 0 if neither knows the ID.
	 */
	@Override
	public long getFromUID()
	{
		if(mFromCustomUserID.length() == 0)
		{
			DTLog.e("mFromCustomUserID.length() == 0");
			return 0;
		}

		long uid = IMUsersMgr.getInstance().getUID(mFromCustomUserID);

		if(uid != 0)
		{
			return uid;
		}

		uid = IMCustomerServiceMgr.getInstance().getUID(mFromCustomUserID);

		return uid;
	}

	public long getToUID()
	{
		if(mToCustomUserID.length() == 0)
		{
			DTLog.e("mToCustomUserID.length() == 0");
			return 0;
		}

		long uid = IMUsersMgr.getInstance().getUID(mToCustomUserID);

		if(uid != 0)
		{
			return uid;
		}

		uid = IMCustomerServiceMgr.getInstance().getUID(mToCustomUserID);

		return uid;
	}

	/**
	 * The chat message is created once and cached. Types other than Normal, Audio and Photo are
	 * logged but still get the cached object.
	 */
	public IMChatMessage getUserChatMessage()
	{	
		if(mUserChatMessage != null)
		{
			if(mUserMsgType == IMUserMsg.UserMsgType.Normal || mUserMsgType == IMUserMsg.UserMsgType.Audio || mUserMsgType == IMUserMsg.UserMsgType.Photo)
			{
				return mUserChatMessage;
			}

			DTLog.e("mUserMsgType != UserMsgType.Normal && mUserMsgType != UserMsgType.Audio && mUserMsgType != UserMsgType.Photo");

			return mUserChatMessage;
		}

		sCreatingUserMsg = this;
		mUserChatMessage = new IMChatMessage();
		sCreatingUserMsg = null;

		return mUserChatMessage;
	}

	@Override
	public String getSendStatusChangedNotificationKey()
	{
		if(mIsRecv)
		{
			DTLog.e("mIsRecv is true");
			return "";
		}

		// For example, recipient "bob" with client send time 1700 gives "bob1700". Received
		// messages have no key and get "".
		return mToCustomUserID + mClientSendTime;
	}

	@Override
	public boolean readFromFile()
	{
		// The recipient must be set before loading; otherwise no read is attempted and the result
		// is false.
		if(mToCustomUserID == null || mToCustomUserID.length() == 0)
		{
			return false;
		}

		if(super.readFromFile())
		{
			if(mMsgID != 0)
			{
				mStatus = 0;
			}
			else 
			{
				mStatus = -1;
			}

			return true;
		}

		return false;	
	}
}
