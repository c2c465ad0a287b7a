/*
 * Keeps per-account caches of one-to-one chat messages in the received, sent and unsent maps
 * inherited from IMBaseMsgsMgr. Each lookup first requires a nonzero mUID that equals the
 * signed-in UID from IMPrivateMyself, then validates its arguments, and logs and returns null on
 * any failure. On a cache miss the message is either built from its identifiers and loaded with
 * readFromFile, or built from a server JSON object, and is then cached. Once the server has
 * assigned an ID, moveUnsentUserMsgToBeSent moves a message from the unsent map to the sent map.
 */
package am.imsdk.model.amim;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.ambase.IMBaseMsgsMgr;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class IMUserMsgsMgr extends IMBaseMsgsMgr {
	/**
	 * singleton
	 */
	private static volatile IMUserMsgsMgr sSingleton = null;

	/**
	 * constructor
	 */
	public IMUserMsgsMgr() {
		super();
	}

	/**
	 * get singleton
	 * 
	 * @return IMUserMsgsMgr
	 */
	public static IMUserMsgsMgr getInstance() {
		// The outer check skips the lock once the instance exists; the inner check under the lock
		// stops two threads that both saw null from each creating an instance.
		if (sSingleton == null) {
			synchronized (IMUserMsgsMgr.class) {
				if (sSingleton == null) {
					sSingleton = new IMUserMsgsMgr();
				}
			}
		}

		return sSingleton;
	}

	/**
	 * create singleton
	 */
	public static void newInstance() {
		synchronized (IMUserMsgsMgr.class) {
			// Replaces any existing instance unconditionally, so messages cached by the old one
			// are no longer reached through getInstance; callers still holding the old reference
			// keep using it.
			sSingleton = new IMUserMsgsMgr();
		}
	}

	/**
	 * get received message
	 * 
	 * @param fromCustomUserID
	 * @param msgID
	 * @return
	 */
	public final IMUserMsg getRecvUserMsg(String fromCustomUserID, long msgID) {
		IMUserMsg userMsg = null;

		// Every public method repeats this guard, so a manager whose mUID differs from the
		// signed-in UID returns null instead of its cached messages.
		if (mUID == 0) {
			DTLog.e("mUID == 0");
		} else if (mUID != IMPrivateMyself.getInstance().getUID()) {
			DTLog.e("mUID != IMPrivateMyself.getInstance().getUID(),mUID="
					+ mUID
					+ " IMPrivateMyself.getInstance().getUID()="
					+ IMPrivateMyself.getInstance().getUID());
		} else if (!IMParamJudge.isCustomUserIDLegal(fromCustomUserID)) {
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(fromCustomUserID),fromCustomUserID="
					+ fromCustomUserID);
		} else if (msgID == 0) {
			DTLog.e("msgID == 0");
		} else {
			// Received messages are keyed by sender and server message ID, e.g. sender alice and
			// ID 42 give "alice_42".
			String key = fromCustomUserID + "_" + msgID;
			userMsg = (IMUserMsg) mMapBaseMsgsRecv.get(key);
			if (userMsg == null) {
				// The identity fields, including the received flag and the signed-in user as
				// recipient, are set before readFromFile, so the load runs with them in place.
				userMsg = new IMUserMsg();

				userMsg.mFromCustomUserID = fromCustomUserID;
				userMsg.mMsgID = msgID;
				userMsg.mToCustomUserID = IMPrivateMyself.getInstance()
						.getCustomUserID();
				userMsg.mIsRecv = true;

				userMsg.readFromFile();

				mMapBaseMsgsRecv.put(key, userMsg);
			}
		}

		return userMsg;
	}
	
	/**
	 * get received message
	 * 
	 * @param serverJsonObject
	 * @return 
	 */
	public final IMUserMsg getRecvUserMsg(JSONObject serverJsonObject) {
		IMUserMsg userMsg = null;
		
		if (mUID == 0) {
			DTLog.e("mUID == 0");
		} else if (mUID != IMPrivateMyself.getInstance().getUID()) {
			DTLog.e("mUID != IMPrivateMyself.getInstance().getUID(),mUID=" + mUID + "IMPrivateMyself.getInstance().getUID()" + IMPrivateMyself.getInstance().getUID());
		} else if (serverJsonObject == null) {
			DTLog.e("jsonObject == null");
		} else if (!(serverJsonObject instanceof JSONObject)) {
			DTLog.e("!(jsonObject instanceof JSONObject)");
		} else {
			// A missing or non-numeric fromuid or msgid throws JSONException and ends the call
			// with null; a value that is present but 0 is refused by the checks below.
			long fromUID = 0;
			long msgID = 0;
			try {
				fromUID = serverJsonObject.getLong("fromuid");
				msgID = serverJsonObject.getLong("msgid");
			} catch (JSONException e) {
				e.printStackTrace();
				DTLog.e("jsonObject get error! jsonObject=" + serverJsonObject);
				return null;
			}

			if (fromUID == 0) {
				DTLog.e("fromUID == 0");
			} else if (msgID == 0) {
				DTLog.e("msgID == 0");
			} else {
				// The numeric UID is looked up as a customer-service account first; an empty
				// result falls back to the general user table, so either kind of sender yields the
				// same key format as the string-ID overload.
				String customUserID = IMCustomerServiceMgr.getInstance().getCustomUserID(fromUID);
				if (customUserID.length() == 0) {
					customUserID = IMUsersMgr.getInstance().getCustomUserID(fromUID);
				}
				
				if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
					DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID),customUserID=" + customUserID);
				} else {
					String key = customUserID + "_" + msgID;
					userMsg = (IMUserMsg) mMapBaseMsgsRecv.get(key);
					if (userMsg == null) {
						// Unlike the string-ID overload, this builds the message from the JSON and
						// does not call readFromFile; an entry already cached is returned as is
						// and the JSON is ignored.
						userMsg = new IMUserMsg(serverJsonObject);

						mMapBaseMsgsRecv.put(key, userMsg);
					}
				}
			}
		}
		
		return userMsg;
	}

	/**
	 * get send message
	 * 
	 * @param toCustomUserID
	 * @param msgID
	 * @return
	 */
	public final IMUserMsg getSentUserMsg(String toCustomUserID, long msgID) {
		IMUserMsg userMsg = null;

		if (mUID == 0) {
			DTLog.e("mUID == 0");
		} else if (mUID != IMPrivateMyself.getInstance().getUID()) {
			DTLog.e("mUID != IMPrivateMyself.getInstance().getUID(),mUID="
					+ mUID
					+ " IMPrivateMyself.getInstance().getUID()="
					+ IMPrivateMyself.getInstance().getUID());
		} else if (!IMParamJudge.isCustomUserIDLegal(toCustomUserID)) {
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(toCustomUserID)");
		} else if (msgID == 0) {
			DTLog.e("msgID == 0");
		} else {
			// Sent messages use the same recipient_msgID key format as received ones, but in a
			// separate map, so a message received from bob with ID 42 and one sent to bob with ID
			// 42 do not collide.
			String key = toCustomUserID + "_" + msgID;
			userMsg = (IMUserMsg) mMapBaseMsgsSent.get(key);
			if (userMsg == null) {
				userMsg = new IMUserMsg();

				userMsg.mFromCustomUserID = IMPrivateMyself.getInstance().getCustomUserID();
				userMsg.mToCustomUserID = toCustomUserID;
				userMsg.mMsgID = msgID;

				userMsg.readFromFile();

				mMapBaseMsgsSent.put(key, userMsg);
			}
		}

		return userMsg;
	}

	/**
	 * get unsent message
	 * 
	 * @param toCustomUserID
	 * @param clientSendTime
	 * @return
	 */
	public final IMUserMsg getUnsentUserMsg(String toCustomUserID, long clientSendTime) {
		IMUserMsg userMsg = null;

		if (mUID == 0) {
			DTLog.e("mUID == 0");
		} else if (mUID != IMPrivateMyself.getInstance().getUID()) {
			DTLog.e("mUID != IMPrivateMyself.getInstance().getUID(),mUID="
					+ mUID
					+ " IMPrivateMyself.getInstance().getUID()="
					+ IMPrivateMyself.getInstance().getUID());
		} else if (!IMParamJudge.isCustomUserIDLegal(toCustomUserID)) {
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(toCustomUserID),toCustomUserID="
					+ toCustomUserID);
		} else {
			// With no server ID yet, the key is the client send time alone, e.g. "12345"; the
			// recipient is not part of it, so unsent messages with the same send time to different
			// recipients share one entry.
			String key = clientSendTime + "";
			userMsg = (IMUserMsg) mMapBaseMsgsUnsent.get(key);

			if (userMsg == null) {
				userMsg = new IMUserMsg();

				userMsg.mFromCustomUserID = IMPrivateMyself.getInstance().getCustomUserID();
				userMsg.mToCustomUserID = toCustomUserID;
				userMsg.mClientSendTime = clientSendTime;

				userMsg.readFromFile();

				mMapBaseMsgsUnsent.put(key, userMsg);
			}
		}

		return userMsg;
	}

	/**
	 * move unsent to be send
	 * 
	 * @param userMsg
	 */
	public final void moveUnsentUserMsgToBeSent(IMUserMsg userMsg) {
		if (mUID == 0) {
			DTLog.e("mUID == 0");
		} else if (mUID != IMPrivateMyself.getInstance().getUID()) {
			DTLog.e("mUID != IMPrivateMyself.getInstance().getUID(),mUID="
					+ mUID
					+ " IMPrivateMyself.getInstance().getUID()="
					+ IMPrivateMyself.getInstance().getUID());
		} else if (userMsg == null) {
			DTLog.e("userMsg == null");
		} else if (userMsg.mIsRecv) {
			DTLog.e("userMsg.mIsRecv is true");
		} else if (userMsg.mClientSendTime == 0) {
			DTLog.e("userMsg.mClientSendTime == 0");
		} else if (userMsg.mMsgID == 0) {
			DTLog.e("userMsg.mMsgID == 0");
		} else if (!IMParamJudge.isCustomUserIDLegal(userMsg.mToCustomUserID)) {
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(userMsg.mToCustomUserID),userMsg.mToCustomUserID="
					+ userMsg.mToCustomUserID);
		} else {
			// The old key comes from the client send time and the new one from recipient and
			// server ID, e.g. "12345" moves to "bob_42", which is why both must be nonzero.
			String keyUnsent = userMsg.mClientSendTime + "";
			String keySent = userMsg.mToCustomUserID + "_" + userMsg.mMsgID;

			// Putting into the sent map before removing from the unsent map means the object is
			// never absent from both maps.
			mMapBaseMsgsSent.put(keySent, userMsg);
			mMapBaseMsgsUnsent.remove(keyUnsent);
		}
	}
}
