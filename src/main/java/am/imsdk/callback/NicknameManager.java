/*
 * Reads nicknames from local data and fetches or commits them with server calls. getNickname takes
 * the own nickname from IMPrivateMyself and other users' from IMUsersMgr, and returns null for an
 * illegal ID or an empty name. requestNicknameWithCallback first runs a QueryUserInfoAction when
 * the uid is unknown, then a GetUserInfoRequest for base info, and hands getNickname's fresh
 * result to the listener. Every failure path writes the shared lastError.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;
import am.imsdk.action.QueryUserInfoAction;
import am.imsdk.d.nickname.NicknameTask;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.userinfo.IMPrivateUserInfo;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.user.request.GetUserInfoRequest;
import app.env.AppEnv;
import app.im.socket.Command;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Nicknames: the own one is kept in IMPrivateMyself's base info ("n") and committed with
 * NicknameTask; other users' ones come with their base info from GetUserInfoRequest.
 */
public final class NicknameManager {

	/**
	 * Single slot read when NicknameModuleInitialized fires; a later set replaces it.
	 */
	static IMMyself.OnInitializedListener initializedListener;
	private static String lastError = "";

	static {
		DTNotificationCenter.getInstance().addObserver("NicknameModuleInitialized", new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				if (initializedListener != null) {
					initializedListener.onInitialized();
				}
			}
		});
	}

	public static String getLastError() {
		return lastError;
	}

	/**
	 * The nickname module is set up together with the own user info.
	 */
	public static boolean isCustomUserInfoInited() {
		return IMPrivateMyself.getInstance().getCustomUserInfoInitedInFact();
	}

	public static void setInitializedListener(IMMyself.OnInitializedListener listener) {
		initializedListener = listener;
	}

	/**
	 * Returns null when the user has no known nickname.
	 */
	public static String getNickname(String customUserID) {
		if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
			lastError = IMParamJudge.getLastError();
			return null;
		}

		String nickname;
		if (customUserID.equals(IMPrivateMyself.getInstance().getCustomUserID())) {
			nickname = IMPrivateMyself.getInstance().getNickname();
		} else {
			long uid = IMUsersMgr.getInstance().getUID(customUserID);
			// An unknown uid (0) or missing user info is treated as an empty nickname, which leads
			// to the null return below.
			IMPrivateUserInfo userInfo = uid == 0 ? null : IMUsersMgr.getInstance().getUserInfo(uid);
			nickname = userInfo == null ? "" : userInfo.getNickname();
		}

		if (nickname.length() == 0) {
			lastError = "No nickname for this user.";
			return null;
		}

		return nickname;
	}

	/**
	 * Commits the own nickname.
	 */
	public static void requestNickname(String nickname, long timeout, IMMyself.OnActionListener listener) {
		// No legality or login check is made here, unlike requestNicknameWithCallback; the outcome
		// reaches the listener through the failure and success callback objects.
		NicknameTask task = new NicknameTask();
		task.nickname = nickname;
		// A timeout of zero or less keeps the task's default.
		if (timeout > 0) {
			task.timeout = timeout;
		}
		task.failedListener = new ActionFailedCallback(listener);
		task.doneEndListener = new ActionSuccessCallback(listener);
		task.start();
	}

	/**
	 * Fetches a user's base info from the server and hands the nickname (null if none) to the
	 * listener. The uid is looked up first when it is not known yet.
	 */
	public static void requestNicknameWithCallback(final String customUserID, final long timeout,
			final IMMyself.OnActionResultListener listener) {
		if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
			lastError = IMParamJudge.getLastError();
			if (listener != null) {
				// The failure is posted through AppEnv.postDelayed with zero delay rather than
				// called inline; FailureMessageRunnable calls the listener without a null check,
				// so the guard here is needed.
				AppEnv.postDelayed(0, new FailureMessageRunnable(listener, lastError));
			}
			return;
		}

		long uid = IMUsersMgr.getInstance().getUID(customUserID);
		// A known uid skips the lookup and goes straight to the base info request.
		if (uid != 0) {
			requestBaseInfo(customUserID, uid, timeout, listener);
			return;
		}

		QueryUserInfoAction action = new QueryUserInfoAction();
		action.userId = customUserID;
		action.failedListener = new BaseAction.ActionFailedListener() {
			@Override
			public void onActionFailed(String reason) {
				lastError = reason;
				if (listener != null) {
					listener.onFailure(reason);
				}
			}
		};
		action.doneEndListener = new BaseAction.ActionDoneEndListener() {
			@Override
			public void onActionDoneEnd() {
				// The uid is read again from IMUsersMgr once the query ends; the timeout applies
				// only to this second step, not to the query.
				requestBaseInfo(customUserID, IMUsersMgr.getInstance().getUID(customUserID), timeout, listener);
			}
		};
		action.start();
	}

	private static void requestBaseInfo(final String customUserID, long uid, long timeout,
			final IMMyself.OnActionResultListener listener) {
		GetUserInfoRequest request = new GetUserInfoRequest();
		request.addUID(uid);
		// One uid and only the baseinfo property, so each call fetches a single user's base info.
		request.addProperty("baseinfo");
		if (timeout > 0) {
			request.setTimeout(timeout);
		}
		request.onCommonFailedListener = new Command.FailureListener() {
			@Override
			public void onCommonFailed(Command.CommonFailure failure, long errorCode, JSONObject json) {
				// A RecvError with code 7 gives "Error code:7"; any other failure gives the enum's
				// text.
				lastError = failure == Command.CommonFailure.RecvError ? "Error code:" + errorCode : failure.toString();
				if (listener != null) {
					listener.onFailure(lastError);
				}
			}
		};
		request.onRecvEndListener = new Command.RecvEndListener() {
			@Override
			public void onRecvEnd(JSONObject json) {
				if (listener != null) {
					// getNickname reads the local store after the response, so it returns null and
					// sets lastError when no nickname was stored; onSuccess is still called with
					// that null.
					listener.onSuccess(getNickname(customUserID));
				}
			}
		};
		request.scheduleTimeout();
	}
}
