/*
 * Fetches the details of one customer service account in two steps. Step 1 resolves the account's
 * custom id to a uid through the local caches or a server lookup. Step 2 sends the info request
 * for that uid with the app key, and its response finishes the action.
 */
package am.imsdk.action;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.user.request.GetCustomerServiceInfoRequest;

public final class CustomerServiceInfoAction extends
		BaseAction{
	
	public String appKey = "";
	public String customerServiceId = "";
	public CustomerServiceInfoAction() {
		this.stepCount = 2;
	}

	@Override
	public final void executeStep(int step) {
		switch (step) {
		case 1:
			customerServiceUid = IMCustomerServiceMgr.getInstance().getUID(this.customerServiceId);
			if (customerServiceUid == 0l) {
				this.queryUserId(this.customerServiceId);
			} else {
				this.nextStep();
			}
			break;
		case 2: {			
			// Only the customer service cache is read here, so a uid known only to the users cache
			// ends in an SDK error.
			customerServiceUid = IMCustomerServiceMgr.getInstance().getUID(this.customerServiceId);
			if(customerServiceUid == 0l){
				failWithSdkError();
				break;
			}
			
			GetCustomerServiceInfoRequest request = new GetCustomerServiceInfoRequest();
			request.appKey = this.appKey;
			request.addUID(customerServiceUid);
			request.onCommonFailedListener = new CustomerServiceInfoFailureListener(this);
			request.onRecvEndListener = new CustomerServiceInfoSuccessListener(this);

			request.scheduleTimeout();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public final void validate() {
		if(!IMParamJudge.isCustomerServiceIDLegal(this.customerServiceId)){
			failWithSdkError();
		}else if(!IMParamJudge.isAppKeyLegal(this.appKey)){
			failWithSdkError();
		}
	}
	
	private long customerServiceUid = 0l;
}
