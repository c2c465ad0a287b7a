/*
 * Sends and receives custom user messages. send checks the target ID and the text, allows one send
 * per second using sLastSendCustomMessageTime, then builds a Custom IMUserMsg and hands it to a
 * UserMsgSender whose end listeners report success or failure. The static block subscribes to
 * "IMReceiveCustomMessage" when the class loads. It forwards only messages that were received, are
 * of Custom type, arrive while logged in and are addressed to this user's UID, and it sends them
 * to the one registered listener.
 */
package imsdk.data.custommessage;

import am.imsdk.callback.IMMyselfFacade;

import imsdk.data.IMMyself;

import java.util.Observable;

/**
 * 自定义消息相关的接口<br>
 */
public final class IMMyselfCustomMessage extends IMMyselfFacade {
	
	/**
	 * Only one listener is kept: setting a new one replaces the old one, and null stops delivery.
	 */
	private static OnReceiveCustomMessageListener sReceiveCustomMessageListener;
	
	public interface OnReceiveCustomMessageListener {
		public void onReceiveCustomMessage(java.lang.String content, java.lang.String fromCustomUserID, long serverUTS);
	}
	
	/**
	 * 发送自定义消息
	 */
	public static long send(java.lang.String content, java.lang.String toCustomUserID){
		// Sends with timeout 0 and no listener, so failures are reported to no callback.
		return send(content, toCustomUserID, 0L, null);
	}
	
	/**
	 * 发送自定义消息
	 */
	public static long send(java.lang.String content, java.lang.String toCustomUserID, 
			long timeout, IMMyself.OnActionListener listener){
		// The current time in whole seconds, such as 5999 ms giving 5. Every path returns it, and
		// it is passed as the action ID to the success or failure callback.
		long timeSecond = System.currentTimeMillis() / 1000L;
		
		// Each rejection reports failure to the listener yet still returns the seconds value, so
		// the return value alone does not show whether the message was sent.
		if(!am.imsdk.model.IMParamJudge.isCustomUserIDLegal(toCustomUserID)){
			commonActionFailure(listener, "sendCustomMessage", timeSecond);
			return timeSecond;
		}
		
		if(!am.imsdk.model.IMParamJudge.isIMTextLegal(content)){
			commonActionFailure(listener, "sendCustomMessage", timeSecond);
			return timeSecond;
		}
		
		// A send within 1000 ms of the last accepted one fails. For example, a last send at 10000
		// ms and a new one at 10800 ms give 800 < 1000, so the new one is rejected. The 0 check
		// lets the very first send through.
		if(sLastSendCustomMessageTime != 0L && 
				System.currentTimeMillis() - sLastSendCustomMessageTime < 1000L){
			commonActionFailure(listener, "sendCustomMessage", timeSecond);
			return timeSecond;
		}
		
		// Sent like the sibling messages (RelationsApi.sendFriendRequest): a Custom message through
		// UserMsgSender, its outcome reported as the checks above report theirs.
		sLastSendCustomMessageTime = System.currentTimeMillis();
		// Copied into finals so the anonymous listeners can use them. The throttle time was set
		// just before this, so a send that later fails still counts toward the one-second limit.
		final IMMyself.OnActionListener l = listener;
		final long t = timeSecond;
		am.imsdk.model.amim.IMUserMsg userMsg = new am.imsdk.model.amim.IMUserMsg();
		userMsg.mUserMsgType = am.imsdk.model.amim.IMUserMsg.UserMsgType.Custom;
		userMsg.mToCustomUserID = toCustomUserID;
		userMsg.mContent = content;
		userMsg.mFromCustomUserID = IMMyself.getCustomUserID();
		userMsg.mClientSendTime = timeSecond;
		am.imsdk.d.task.UserMsgSender sender = new am.imsdk.d.task.UserMsgSender();
		sender.doneEndListener = new am.imsdk.action.BaseAction.ActionDoneEndListener() {
			public void onActionDoneEnd() {
				commonActionSuccess(l, "sendCustomMessage", t);
			}
		};
		sender.failedEndListener = new am.imsdk.action.BaseAction.ActionFailedEndListener() {
			public void onActionFailedEnd(String error) {
				commonActionFailure(l, "sendCustomMessage", t, error);
			}
		};
		sender.userMsg = userMsg;
		sender.timeout = timeout;
		// The return below does not depend on the outcome; the caller learns of success or failure
		// only through the two end listeners.
		sender.start();
		return timeSecond;
	}
	
	public static void setOnReceiveCustomMessageListener(OnReceiveCustomMessageListener listener){
		sReceiveCustomMessageListener = listener;
	}
	
	static {
		// Registered once in the static initializer, so no custom message is delivered until this
		// class has been loaded, for example by calling setOnReceiveCustomMessageListener.
		am.imsdk.t.DTNotificationCenter.getInstance().addObserver(
			"IMReceiveCustomMessage", 
			new java.util.Observer() {
				@Override
				public void update(Observable observable, Object data) {
					if(!(data instanceof am.imsdk.model.amim.IMUserMsg)){
						am.imsdk.t.DTLog.e("!(data instanceof IMUserMsg)");
						return;
					}
					am.imsdk.model.amim.IMUserMsg userMsg = (am.imsdk.model.amim.IMUserMsg)data;
					if(!userMsg.mIsRecv) {
						am.imsdk.t.DTLog.e("!userMsg.mIsRecv");
						return;
					}
					if(userMsg.mUserMsgType != am.imsdk.model.amim.IMUserMsg.UserMsgType.Custom) {
						am.imsdk.t.DTLog.e("userMsg.mUserMsgType != UserMsgType.Custom,userMsg.mUserMsgType=" + 
								userMsg.mUserMsgType);
						return;
					}
					// A message that arrives while the status is not Logined is dropped without a
					// log, unlike the other checks here.
					if(getLoginStatus() != imsdk.data.IMMyself.LoginStatus.Logined) {
						return;
					}
					if(am.imsdk.model.IMPrivateMyself.getInstance().getUID() == 0L){
						am.imsdk.t.DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");
						return;
					}
					if(userMsg.getToUID() == 0L){
						am.imsdk.t.DTLog.e("userMsg.getToUID() == 0");
						return;
					}
					// Only messages addressed to the current user's UID pass, and both UIDs must
					// be nonzero.
					if(userMsg.getToUID() != am.imsdk.model.IMPrivateMyself.getInstance().getUID()){
						am.imsdk.t.DTLog.e("userMsg.getToUID() != IMPrivateMyself.getInstance().getUID()," +
								"userMsg.getToUID()=" + userMsg.getToUID());
						return;
					}
					// Read into a local so that a setOnReceiveCustomMessageListener(null) from
					// another thread between the check and the call cannot cause a
					// NullPointerException.
					OnReceiveCustomMessageListener listener = sReceiveCustomMessageListener;
					if(listener != null){
						listener.onReceiveCustomMessage(userMsg.mContent, userMsg.mFromCustomUserID, 
								userMsg.mServerSendTime);
					}
				}
			}
		);
	}
	
	/**
	 * Milliseconds of the last send that passed the checks; 0 means no send has been accepted yet.
	 */
	private static long sLastSendCustomMessageTime;
}
