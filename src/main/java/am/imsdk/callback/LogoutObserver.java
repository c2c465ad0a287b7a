package am.imsdk.callback;

import am.imsdk.model.IMPrivateMyself;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

/**
 * Another login of the same user ended this session. A conflict push arrives while still logged
 * in, so the session is closed here; the status change reaches the user through the login status
 * listener. When LoginManager reports the conflict it has already set the status to None.
 */
final class LogoutObserver implements Observer {

	@Override
	public final void update(Observable observable, Object data) {
		if (IMPrivateMyself.getInstance().getLoginStatus() == IMMyself.LoginStatus.None) {
			return;
		}

		IMMyselfFacade.logout();
	}
}
