/*
 * Syncs the customer service list when the server reports a new version. In step 1,
 * CustomerVersionRecvListener reads the app info response and either finishes early or stores the
 * new version and advances. Step 2 requests the service list for the saved version. Step 3
 * requests details for the collected uids in batches of five. The new version is saved to settings
 * only in onDone, so a failed sync leaves the saved version unchanged.
 */
package am.imsdk.action;

import am.imsdk.model.IMAppSettings;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.user.request.GetAppInfoRequest;
import am.imsdk.user.request.GetCustomerServiceListRequest;
import am.imsdk.user.request.GetCustomerServiceInfoRequest;

import imsdk.data.IMMyself;

import java.util.ArrayList;

public final class CustomerSyncAction extends BaseAction {
	ArrayList uids = null;
	ArrayList requests = null;
	
	public CustomerSyncAction() {

		this.uids = new ArrayList();
		this.requests = new ArrayList();
		
		this.stepCount = 3;
	}

	@Override
	public final void executeStep(int step) {

		switch (step) {
		case 1: {

			GetAppInfoRequest request = new GetAppInfoRequest();
			request.onCommonFailedListener = new CustomerSyncFailureListener(
					this);
			request.onRecvEndListener = new CustomerVersionRecvListener(
					this);

			request.scheduleTimeout();

			break;
		}
		case 2: 
			GetCustomerServiceListRequest request = new GetCustomerServiceListRequest();
			request.version2 = IMAppSettings.getInstance().mCustomerServiceVersion;
			request.appKey = IMAppSettings.getInstance().mAppKey;
			request.onCommonFailedListener = new CustomerVersionFailureListener(this);
			request.onRecvEndListener = new CustomerServiceVersionListener(this);

			request.scheduleTimeout();

			break;
		case 3: {

			if (this.uids.size() > 0) {

				GetCustomerServiceInfoRequest cmd;
				long uid;
				// The batch count rounds up n/5: 12 uids give (12-1)/5+1 = 3 requests, covering
				// indices 0-4, 5-9 and 10-11.
				int page = (this.uids.size() - 1) / 5 + 1;

				for (int i = 0; i < page; i++) {

					cmd = new GetCustomerServiceInfoRequest();

					for (int j = 5*i; j < 5*i + 5 && j < this.uids.size(); j++) {
						
						uid = ((Long) this.uids.get(j)).longValue();
						
						// A zero uid fails the whole action at once; batches scheduled in earlier
						// iterations stay scheduled.
						if (uid == 0L) {
							
							this.failWithSdkError();
							return;
						}
						
						cmd.addUID(uid);
					}

					this.requests.add(cmd);
					cmd.appKey = IMMyself.getAppKey();
					cmd.onCommonFailedListener = new ErrorMessageHandler(this);
					cmd.onRecvEndListener = new RequestCompletionListener(this, cmd);
					cmd.scheduleTimeout();
				}
			}
			else {
				
				// An empty uid list at step 3 is treated as an SDK error.
				this.failWithSdkError();
				break;
			}

			break;
		}
		default:
			break;
		}
	}

	@Override
	public final void validate() {

		if (IMMyself.getAppKey().length() == 0) {
			
			this.failWithSdkError();
		}
		
		else if (!IMPrivateMyself.getInstance().isLogined()) {
			
			this.failWithNetworkError();
		}
	}

	@Override
	public final void onDone() {

		if (this.serviceVersion > 0L) {

			IMAppSettings.getInstance().mCustomerServiceVersion = this.serviceVersion;
			IMAppSettings.getInstance().saveFile();
		}
	}
	
	long serviceVersion;	
}
