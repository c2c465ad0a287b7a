/*
 * Reads and commits the logged-in user's custom info. Reads go straight to IMPrivateMyself. An
 * update is checked for login and legality, then sent as a SetUserInfoRequest whose failure and
 * receive listeners report to the caller. Check failures and server failures both write the shared
 * lastError, so getLastError shows the latest failure from any path. One initialized listener is
 * told when the CustomUserInfoInitialized notification fires.
 */
package am.imsdk.callback;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.user.request.SetUserInfoRequest;
import app.env.AppEnv;
import app.im.socket.Command;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Custom user info of the logged-in user (the "exinfo" of IMPrivateMyself). Other users' custom
 * info is kept by UsersCustomInfoManager.
 */
public final class CustomUserInfoManager {

	/**
	 * Single slot: setting a new listener replaces the old one, and the field is read when the
	 * notification fires, not when it is set.
	 */
	static IMMyself.OnInitializedListener initializedListener;
	private static String lastError = "";

	static {
		// Runs once when the class loads, so the observer is registered from the first use of any
		// member of this class.
		DTNotificationCenter.getInstance().addObserver("CustomUserInfoInitialized", new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				if (initializedListener != null) {
					initializedListener.onInitialized();
				}
			}
		});
	}

	public static boolean isCustomUserInfoInited() {
		return IMPrivateMyself.getInstance().getCustomUserInfoInitedInFact();
	}

	public static void setInitializedListener(IMMyself.OnInitializedListener listener) {
		initializedListener = listener;
	}

	public static String getCustomUserInfo() {
		return IMPrivateMyself.getInstance().getCustomUserInfo();
	}

	public static String getLastError() {
		return lastError;
	}

	/**
	 * Sends the new custom info; the request stores it in IMPrivateMyself when the server accepts
	 * it. Returns the request time in seconds, or 0 when nothing was sent.
	 */
	public static long updateCustomUserInfo(String customUserInfo, final IMMyself.OnActionListener listener) {
		// Both pre-checks report through AppEnv.postDelayed with zero delay instead of calling the
		// listener inline, and return 0.
		if (!IMPrivateMyself.getInstance().isLogined()) {
			lastError = "Couldn't commit custom user info before login.";
			if (listener != null) {
				AppEnv.postDelayed(0, new FailureNotifier(listener, lastError));
			}
			return 0;
		}

		if (!IMParamJudge.isCustomUserInfoLegal(customUserInfo)) {
			lastError = IMParamJudge.getLastError();
			if (listener != null) {
				AppEnv.postDelayed(0, new FailureNotifier(listener, lastError));
			}
			return 0;
		}

		SetUserInfoRequest request = new SetUserInfoRequest();
		request.exInfo = customUserInfo;
		request.onCommonFailedListener = new Command.FailureListener() {
			@Override
			public void onCommonFailed(Command.CommonFailure failure, long errorCode, JSONObject json) {
				// A RecvError becomes "Error code:" plus the server code, so code 7 gives "Error
				// code:7"; any other failure uses its enum text.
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
					listener.onSuccess();
				}
			}
		};
		request.scheduleTimeout();

		// The send time in whole seconds, so 12345678 ms gives 12345; it says nothing about
		// whether the server accepted the info.
		return System.currentTimeMillis() / 1000;
	}
}
