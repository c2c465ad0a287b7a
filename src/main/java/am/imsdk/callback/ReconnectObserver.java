/*
 * On reconnection, notifies the general and connection listeners if they are set, then records a
 * reconnect success with the start time given at construction.
 */
package am.imsdk.callback;

import java.util.Observable;
import java.util.Observer;

final class ReconnectObserver implements Observer {

	private final long startTime;

	ReconnectObserver(long startTime) {
		this.startTime = startTime;
	}

	@Override
	public final void update(Observable observable, Object data) {
		if (IMMyselfFacade.sListener != null) {
			IMMyselfFacade.sListener.onReconnected();
		}

		if (IMMyselfFacade.sOnConnectionChangedListener != null) {
			IMMyselfFacade.sOnConnectionChangedListener.onReconnected();
		}
		IMMyselfFacade.commonActionSuccess(null, "reconnect", startTime);
	}
}
