/*
 * Relays login-status changes to the global listeners in IMMyselfFacade. When the current status
 * is Reconnecting, the connection listener and the general listener each receive a disconnect
 * notice with false. The status-change listener then receives the payload status together with the
 * current status.
 */
package am.imsdk.callback;

import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

final class ConnectionStatusObserver implements Observer {

	@Override
	public final void update(Observable observable, Object data) {
		if (IMPrivateMyself.getInstance().getLoginStatus() == IMMyself.LoginStatus.Reconnecting) {
			if (IMMyselfFacade.sOnConnectionChangedListener != null) {
				IMMyselfFacade.sOnConnectionChangedListener
						.onDisconnected(false);
			}

			if (IMMyselfFacade.sListener != null) {
				IMMyselfFacade.sListener.onDisconnected(false);
			}
		}

		if (IMMyselfFacade.sLoginStatusChangedListener != null) {
			// A payload that is not a LoginStatus skips only the status-change call; the
			// disconnect notices above have already run.
			if (!(data instanceof IMMyself.LoginStatus)) {
				DTLog.e("!(data instanceof LoginStatus)");
			} else {
				final IMMyself.LoginStatus dataLoginStatus = (IMMyself.LoginStatus) data;
				IMMyselfFacade.sLoginStatusChangedListener
						.onLoginStatusChanged(dataLoginStatus,
								IMMyselfFacade.getLoginStatus());
			}
		}
	}
}
