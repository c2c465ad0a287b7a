/*
 * Caches group chat messages for the signed-in account in the received, sent and unsent maps of
 * IMBaseMsgsMgr, with one instance shared through getInstance. Every method first requires a
 * nonzero mUID equal to IMPrivateMyself's UID, and otherwise logs and returns null or does
 * nothing. Received and sent messages are keyed by team ID and server message ID, unsent ones by
 * client send time. A cache miss builds an IMTeamMsg, fills its identifying fields and loads it
 * with readFromFile, except for JSON input, which builds the message from the JSON.
 * moveUnsentTeamMsgToBeSent files a message under its sent key once the server ID is known.
 */
package am.imsdk.model.amimteam;

import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.ambase.IMBaseMsgsMgr;
import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class IMTeamMsgsMgr extends IMBaseMsgsMgr {
	/**
	 * singleton
	 */
	private static volatile IMTeamMsgsMgr sSingleton = null;

	/**
	 * constructor
	 */
	public IMTeamMsgsMgr() {
		super();
	}

	/**
	 * get singleton
	 * 
	 * @return
	 */
	public static IMTeamMsgsMgr getInstance() {
		// The outer check skips the lock once the instance exists; the inner check under the lock
		// stops two threads that both saw null from each creating one.
		if (sSingleton == null) {
			synchronized (IMTeamMsgsMgr.class) {
				if (sSingleton == null) {
					sSingleton = new IMTeamMsgsMgr();
				}
			}
		}

		return sSingleton;
	}

	/**
	 * create singleton
	 */
	public static void newInstance() {
		synchronized (IMTeamMsgsMgr.class) {
			// Replaces any existing instance unconditionally, so messages cached by the old one
			// are no longer reached through getInstance.
			sSingleton = new IMTeamMsgsMgr();
		}
	}

	/**
	 * get receive team message
	 * 
	 * @param teamID
	 * @param msgID
	 * @return
	 */
	public final IMTeamMsg getRecvTeamMsg(long teamID, long msgID) {
		IMTeamMsg teamMsg = null;

		if (mUID == 0) {
			DTLog.e("mUID == 0");
		} else if (mUID != IMPrivateMyself.getInstance().getUID()) {
			DTLog.e("mUID != IMPrivateMyself.getInstance().getUID() mUID="
					+ mUID
					+ " IMPrivateMyself.getInstance().getUID()="
					+ IMPrivateMyself.getInstance().getUID());
		} else if (teamID == 0) {
			DTLog.e("teamID == 0");
		} else if (msgID == 0) {
			DTLog.e("msgID == 0");
		} else {
			// Keyed by team ID and message ID, e.g. team 7 and message 42 give "7_42".
			String key = teamID + "_" + msgID;
			teamMsg = (IMTeamMsg) mMapBaseMsgsRecv.get(key);
			if (teamMsg == null) {
				// The identity fields, including mIsRecv, are set before readFromFile because
				// IMTeamMsg.generateLocalFullPath builds the file path from them; for a received
				// message the file name is "R_" plus the message ID.
				teamMsg = new IMTeamMsg();

				teamMsg.mTeamID = teamID;
				teamMsg.mMsgID = msgID;
				teamMsg.mIsRecv = true;

				teamMsg.readFromFile();

				mMapBaseMsgsRecv.put(key, teamMsg);
			}
		}

		return teamMsg;
	}
	
	/**
	 * get received team message
	 * 
	 * @param serverJsonObject
	 * @return
	 */
	public final IMTeamMsg getRecvTeamMsg(JSONObject serverJsonObject) {
		IMTeamMsg teamMsg = null;

		if (mUID == 0) {
			DTLog.e("mUID == 0");
		} else if (mUID != IMPrivateMyself.getInstance().getUID()) {
			DTLog.e("mUID != IMPrivateMyself.getInstance().getUID(),mUID=" + mUID + " IMPrivateMyself.getInstance().getUID()=" + IMPrivateMyself.getInstance().getUID());
		} else if (serverJsonObject == null) {
			DTLog.e("jsonObject == null");
		} else if (!(serverJsonObject instanceof JSONObject)) {
			DTLog.e("!(jsonObject instanceof JSONObject)");
		} else {
			long teamID = 0;
			long msgID = 0;

			// A missing or non-numeric toteamid or msgid ends the call with null; values that are
			// present but 0 are refused by the checks below.
			try {
				teamID = serverJsonObject.getLong("toteamid");
				msgID = serverJsonObject.getLong("msgid");
			} catch (JSONException e) {
				e.printStackTrace();
				DTLog.e("jsonObject.get JSONException, jsonObject=" + serverJsonObject);

				return teamMsg;
			}

			if (teamID == 0) {
				DTLog.e("teamID == 0");
			} else if (msgID == 0) {
				DTLog.e("msgID == 0");
			} else {
				String key = teamID + "_" + msgID;
				teamMsg = (IMTeamMsg) mMapBaseMsgsRecv.get(key);
				if (teamMsg == null) {
					// On a miss the message is parsed from the JSON without readFromFile, and a
					// cached entry wins over the JSON; if the JSON constructor returns early, the
					// partly filled message is still cached.
					teamMsg = new IMTeamMsg(serverJsonObject);

					mMapBaseMsgsRecv.put(key, teamMsg);
				}
			}
		}

		return teamMsg;
	}

	/**
	 * get send team message
	 * 
	 * @param teamID
	 * @param msgID
	 * @return
	 */
	public final IMTeamMsg getSentTeamMsg(long teamID, long msgID) {
		IMTeamMsg teamMsg = null;

		if (mUID == 0) {
			DTLog.e("mUID == 0");
		} else if (mUID != IMPrivateMyself.getInstance().getUID()) {
			DTLog.e("mUID != IMPrivateMyself.getInstance().getUID()");
		} else if (teamID == 0) {
			DTLog.e("teamID == 0");
		} else if (msgID == 0) {
			DTLog.e("msgID == 0");
		} else {
			String key = teamID + "_" + msgID;
			teamMsg = (IMTeamMsg) mMapBaseMsgsSent.get(key);
			if (teamMsg == null) {
				// The sender is the signed-in user and mMsgID is nonzero, so when mIsRecv is false
				// generateLocalFullPath names the file "S_" plus the ID.
				teamMsg = new IMTeamMsg();

				teamMsg.mFromCustomUserID = IMPrivateMyself.getInstance().getCustomUserID();
				teamMsg.mTeamID = teamID;
				teamMsg.mMsgID = msgID;

				teamMsg.readFromFile();

				mMapBaseMsgsSent.put(key, teamMsg);
			}
		}

		return teamMsg;
	}

	/**
	 * get unsent team message
	 * 
	 * @param teamID
	 * @param clientSendTime
	 * @return
	 */
	public final IMTeamMsg getUnsentTeamMsg(long teamID, long clientSendTime) {
		IMTeamMsg teamMsg = null;

		if (mUID == 0) {
			DTLog.e("mUID == 0");
		} else if (mUID != IMPrivateMyself.getInstance().getUID()) {
			DTLog.e("mUID != IMPrivateMyself.getInstance().getUID(),mUID="
					+ mUID
					+ " IMPrivateMyself.getInstance().getUID()="
					+ IMPrivateMyself.getInstance().getUID());
		} else if (teamID == 0) {
			DTLog.e("teamID == 0");
		} else {
			// Only the send time forms the key; the team ID is not part of it, so unsent messages
			// for different teams with the same send time share one entry.
			String key = clientSendTime + "";
			teamMsg = (IMTeamMsg) mMapBaseMsgsUnsent.get(key);

			if (teamMsg == null) {
				teamMsg = new IMTeamMsg();

				teamMsg.mFromCustomUserID = IMPrivateMyself.getInstance().getCustomUserID();
				teamMsg.mTeamID = teamID;
				teamMsg.mClientSendTime = clientSendTime;

				// With mMsgID still 0, generateLocalFullPath names the file after the client send
				// time.
				teamMsg.readFromFile();

				mMapBaseMsgsUnsent.put(key, teamMsg);
			}
		}

		return teamMsg;
	}

	/**
	 * move unsent team message to "to be send"
	 * 
	 * @param teamMsg
	 */
	public final void moveUnsentTeamMsgToBeSent(IMTeamMsg teamMsg) {
		if (mUID == 0) {
			DTLog.e("mUID == 0");
		} else if (mUID != IMPrivateMyself.getInstance().getUID()) {
			DTLog.e("mUID != IMPrivateMyself.getInstance().getUID(), mUID="
					+ mUID
					+ " IMPrivateMyself.getInstance().getUID()="
					+ IMPrivateMyself.getInstance().getUID());
		} else if (teamMsg == null) {
			DTLog.e("teamMsg == null");
		} else if (teamMsg.mIsRecv) {
			DTLog.e("teamMsg.mIsRecv");
		} else if (teamMsg.mClientSendTime == 0) {
			DTLog.e("teamMsg.mClientSendTime == 0");
		} else if (teamMsg.mMsgID == 0) {
			DTLog.e("teamMsg.mMsgID == 0");
		} else if (teamMsg.mTeamID == 0) {
			DTLog.e("teamMsg.mTeamID == 0");
		} else {
			// Both keys are derived from the message, e.g. send time 12345 with team 7 and message
			// 42 moves from "12345" to "7_42".
			String keyUnsent = teamMsg.mClientSendTime + "";
			String keySent = teamMsg.mTeamID + "_" + teamMsg.mMsgID;

			mMapBaseMsgsSent.put(keySent, teamMsg);
			// Unlike the user-message manager, the unsent key is kept but mapped to null; a later
			// getUnsentTeamMsg for that time sees null there, then builds and reads a fresh
			// message.
			mMapBaseMsgsUnsent.put(keyUnsent, null);
		}
	}
}
