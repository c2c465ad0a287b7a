package am.imsdk.callback;

import java.util.Observable;
import java.util.Observer;

/**
 * Fires once the app info, and with it the customer service list, is ready.
 */
final class CustomerServiceInitObserver implements Observer {

	@Override
	public final void update(Observable observable, Object data) {
		// A listener set after the notification has fired is not called by this observer.
		if (CustomerServiceApi.initializedListener != null)
			CustomerServiceApi.initializedListener.onInitialized();
	}
}
