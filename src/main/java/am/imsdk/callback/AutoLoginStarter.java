/*
 * Runnable that tells the auto-login listener the attempt began, but only when the stored user ID
 * and password both pass the legality checks; otherwise it logs and returns without notifying
 * anyone.
 */
package am.imsdk.callback;

import am.imsdk.model.IMParamJudge;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

final class AutoLoginStarter implements Runnable {

	private final IMMyself.OnAutoLoginListener listener;

	AutoLoginStarter(IMMyself.OnAutoLoginListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		if (!IMParamJudge.isCustomUserIDLegal(IMMyself.getCustomUserID())) {
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(IMMyself.getCustomUserID()), IMMyself.getCustomUserID()="
					+ IMMyself.getCustomUserID());
			return;
		}
		if (!IMParamJudge.isPasswordLegal(IMMyself.getPassword())) {
			DTLog.e("!IMParamJudge.isPasswordLegal(IMMyself.getPassword())");
			return;
		}
		listener.onAutoLoginBegan();
	}
}
