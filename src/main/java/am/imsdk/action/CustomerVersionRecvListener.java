/*
 * Decides from the app info response whether a sync is needed. A missing or zero "csver", or one
 * equal to the saved version, finishes the action at once. Otherwise the version is kept on the
 * action for onDone and step 2 runs; with 3 saved and 4 received, serviceVersion becomes 4.
 */
package am.imsdk.action;

import app.im.socket.Command;
import am.imsdk.model.IMAppSettings;

import org.json.JSONException;
import org.json.JSONObject;

final class CustomerVersionRecvListener implements Command.RecvEndListener {

	private CustomerSyncAction action;
	
	CustomerVersionRecvListener(CustomerSyncAction action) {
        
		this.action = action;
    }

	@Override
	public final void onRecvEnd(JSONObject jsonResponse)
			throws JSONException {

		boolean hasCSVer = jsonResponse.has("csver");

		if (!hasCSVer) {

			this.action.finish();
			return;
		}

		long serviceVersion = jsonResponse.getLong("csver");

		if (serviceVersion == 0L) {

			this.action.finish();
			return;
		}

		if (IMAppSettings.getInstance().mCustomerServiceVersion == serviceVersion) {

			this.action.finish();
			return;
		}

		this.action.serviceVersion = serviceVersion;
		this.action.nextStep();
	}
}
