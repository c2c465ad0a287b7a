/*
 * Models a group (team) chat message that can be loaded from server JSON and stored as a
 * per-account local file. TeamMsgType maps the server's integer msgtype codes to enum constants
 * through a lookup table filled once when the enum loads. generateLocalFullPath derives a
 * three-level directory and a file name from the account UID, the team ID and either the server
 * message ID or, before the server has assigned one, the client send time. getGroupChatMessage
 * lazily wraps Normal messages in an IMGroupChatMessage, exposing the message being wrapped
 * through the static sCreatingTeamMsg while that object is built.
 */
package am.imsdk.model.amimteam;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.ambase.IMBaseMsg;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import android.util.SparseArray;

import imsdk.data.recentgroups.IMGroupChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class IMTeamMsg extends IMBaseMsg {
	/**
	 * team message type
	 */
	public enum TeamMsgType {
		/**
		 * Codes are not contiguous, e.g. 4, 9, 20, 10, so lookup goes through sValuesArray instead
		 * of ordinal().
		 */
		Normal(0), Unit(1), Audio(2), Photo(3), NormalFileText(4), 
		System(9), 
		Video(20), 
		IMSDKGroupInfoUpdate(10), IMSDKGroupNewUser(11), IMSDKGroupUserRemoved(12), IMSDKGroupDeleted(13), IMSDKGroupQuit(14),
		Custom(100), 
		CustomFileText(104);

		/**
		 * constructor of Enum
		 * 
		 * @param i
		 */
		private TeamMsgType(int i) {
			value = i;
		}

		/**
		 * get message type
		 * 
		 * @param i
		 * @return
		 */
		public static TeamMsgType fromInt(int i) {
			// A code with no constant, e.g. 5 or 50, is logged and gives null; the JSON
			// constructor stores that null in mTeamMsgType.
			TeamMsgType type = (TeamMsgType) sValuesArray.get(Integer.valueOf(i));

			if (type == null) {
				DTLog.e("type == null");
				type = null;
			}

			return type;
		}

		/**
		 * get message type of integer
		 * 
		 * @return
		 */
		public final int getValue() {
			return value;
		}

		/**
		 * field
		 */
		private final int value;

		private static final SparseArray sValuesArray = new SparseArray();

		static {
			// Runs after all constants are constructed, so values() is complete; a constant with a
			// duplicate value would overwrite the earlier one in the array.
			TeamMsgType types[] = values();
			for (TeamMsgType type : types) {
				sValuesArray.put(Integer.valueOf(type.value), type);
			}
		}
	}
	
	/**
	 * constructor
	 */
	public IMTeamMsg() {
		// Normal is the default type, and it is the only type for which getGroupChatMessage
		// creates a wrapper.
		mTeamMsgType = TeamMsgType.Normal;
		mStatus = 0;
		addIgnoreField("mStatus");
		addIgnoreField("mState");
		addIgnoreField("mTeamChatMessage");
		addIgnoreField("mExtraData");
	}

	/**
	 * constructor
	 * 
	 * @param jsonServerMsg
	 */
	public IMTeamMsg(JSONObject jsonServerMsg) {
		this();

		try {
			// Fields are assigned in order, so after an early return or a JSONException the ones
			// already read stay set and the rest keep the defaults from this().
			mIsRecv = true;
			mServerSendTime = jsonServerMsg.getLong("sendtime");
			mContent = jsonServerMsg.getString("msgcontent");
			mMsgID = jsonServerMsg.getLong("msgid");
			mTeamMsgType = TeamMsgType.fromInt(jsonServerMsg.getInt("msgtype"));
			mTeamID = jsonServerMsg.getLong("toteamid");
			if (mTeamID == 0) {
				DTLog.e("mTeamID == 0");
				return;
			}

			long uid = jsonServerMsg.getLong("fromuid");
			if (uid == 0) {
				DTLog.e("fromUID == 0");
				return;
			}
			
			// The sender's UID becomes a custom user ID through IMUsersMgr; an illegal result
			// stays in mFromCustomUserID and the final mStatus assignment is skipped.
			mFromCustomUserID = IMUsersMgr.getInstance().getCustomUserID(uid);
			if (!IMParamJudge.isCustomUserIDLegal(mFromCustomUserID)) {
				DTLog.e("!IMParamJudge.isCustomUserIDLegal(mFromCustomUserID),mFromCustomUserID=" + mFromCustomUserID);
				return;
			}
			
			mStatus = 0;
		} catch (JSONException e) {
			e.printStackTrace();
			DTLog.e("serverJsonObject.get error! serverJsonObject=" + jsonServerMsg);
		}
	}

	/**
	 * generate local full path
	 */
	@Override
	public boolean generateLocalFullPath() {
		boolean ret = false;

		// Without a team ID no path can be built; this case returns false without logging.
		if (mTeamID == 0) {
			return ret;
		}

		if (mIsRecv) {
			if (mMsgID == 0) {
				DTLog.e("mMsgID == 0");
				return ret;
			}
		} else {
			if (mMsgID == 0 && mClientSendTime == 0) {
				DTLog.e("mMsgID == 0 && mClientSendTime == 0");
				return ret;
			}
		}
		
		if (IMPrivateMyself.getInstance().getUID() == 0) {
			DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");
			
			return ret;
		}
		
		// Unit messages are refused before any directory is set.
		if (mTeamMsgType == TeamMsgType.Unit) {
			DTLog.e("mTeamMsgType == TeamMsgType.Unit");
			
			return ret;
		}

		// Each level gets an encoded name and a readable one: level 0 is fixed, level 1 is the
		// signed-in UID and level 2 is the team.
		setDirectory("ITM", 0);
		setDecryptedDirectory("IMTeamMsg", 0);
		setDirectory(DTTool.getSecretString(IMPrivateMyself.getInstance().getUID()), 1);
		setDecryptedDirectory(IMPrivateMyself.getInstance().getUID() + "", 1);
		
		String groupID = DTTool.getSecretString(mTeamID);
		if (!IMParamJudge.isGroupIDLegal(groupID)) {
			DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);
			return ret;
		}

		// At level 2 the stored name is the MD5 of the encoded team ID, while the readable name is
		// the encoded team ID itself.
		setDirectory(DTTool.getMD5String(groupID), 2);
		setDecryptedDirectory(groupID, 2);

		if (mIsRecv) {
			if (mMsgID == 0) {
				DTLog.e("mMsgID == 0");
				return ret;
			}

			// File names separate the three states: received "R_42", sent "S_42", and unsent, with
			// no prefix, "12345" from the client send time; a sent message therefore gets a new
			// file name once its server ID is known.
			mLocalFileName = "R_" + DTTool.getSecretString(mMsgID);
			mDecryptedLocalFileName = "R_" + mMsgID;
		} else {
			if (mMsgID == 0) {
				mLocalFileName = DTTool.getSecretString(mClientSendTime);
				mDecryptedLocalFileName = mClientSendTime + "";
			} else {
				mLocalFileName = "S_" + DTTool.getSecretString(mMsgID);
				mDecryptedLocalFileName = "S_" + mMsgID;
			}
		}

		ret = true;
		return ret;
	}

	/**
	 * get fromUID
	 */
	@Override
	public long getFromUID() {
		// Resolves the sender through IMUsersMgr on each call; 0 means the stored custom user ID
		// is not legal.
		if (!IMParamJudge.isCustomUserIDLegal(mFromCustomUserID)) {
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(mFromCustomUserID),mFromCustomUserID=" + mFromCustomUserID);
			return 0;
		} else {
			return IMUsersMgr.getInstance().getUID(mFromCustomUserID);
		}
	}

	/**
	 * field
	 */
	public int mStatus;
	public long mTeamID;
	/**
	 * team message
	 */
	public TeamMsgType mTeamMsgType;
	/**
	 * whether to show the message time
	 */
	public boolean showMsgTime;

	/**
	 * get GroupChatMessage
	 * 
	 * @return
	 */
	public IMGroupChatMessage getGroupChatMessage() {
		IMGroupChatMessage groupChatMessage = null;

		if (mGroupChatMessage != null) {
			groupChatMessage = mGroupChatMessage;
			
			// A cached wrapper is returned even if the type was changed from Normal after it was
			// created; the mismatch is only logged.
			if (mTeamMsgType != TeamMsgType.Normal) {
				DTLog.e("mTeamMsgType != TeamMsgType.Normal,mTeamMsgType=" + mTeamMsgType);
			}
		} else {
			if (mTeamMsgType != TeamMsgType.Normal) {
				DTLog.e("mTeamMsgType != TeamMsgType.Normal,mTeamMsgType=" + mTeamMsgType);
			} else {
				// sCreatingTeamMsg points at this message only while the IMGroupChatMessage
				// constructor runs and is reset to null right after.
				sCreatingTeamMsg = this;
				mGroupChatMessage = new IMGroupChatMessage();
				sCreatingTeamMsg = null;
				
				groupChatMessage = mGroupChatMessage;
			}
		}

		return groupChatMessage;
	}
	
	/**
	 * get send status changed notification key
	 */
	@Override
	public String getSendStatusChangedNotificationKey() {
		// Built from team ID and client send time, e.g. team 7 and time 12345 give "7_team_12345",
		// so the key stays the same before and after the server assigns a message ID.
		return mTeamID + "_team_" + mClientSendTime;
	}
	
	/**
	 * field
	 */
	private IMGroupChatMessage mGroupChatMessage;
	public static IMTeamMsg sCreatingTeamMsg;
}
