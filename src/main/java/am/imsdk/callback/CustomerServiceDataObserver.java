package am.imsdk.callback;

import java.util.Observable;
import java.util.Observer;

/**
 * Tells the data listener that the customer service list changed.
 */
final class CustomerServiceDataObserver implements Observer {

	@Override
	public final void update(Observable observable, Object data) {
		// The notification data is ignored; only the listener is told.
		if (CustomerServiceApi.dataChangedListener != null)
			CustomerServiceApi.dataChangedListener.onDataChanged();
	}
}
