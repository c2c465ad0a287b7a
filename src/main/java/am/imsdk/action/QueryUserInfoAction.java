/*
 * Fetches a user's extended info in two steps. Step 1 resolves the custom user id to a uid from
 * the caches or the server. Step 2 reads the uid from the users cache and fails with an SDK error
 * if it is zero. Otherwise step 2 requests "exinfo", whose response finishes the action.
 */
package am.imsdk.action;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.user.request.GetUserInfoRequest;

public final class QueryUserInfoAction extends BaseAction {
	
	private long uid;
	public String userId;

	public QueryUserInfoAction() {
		
		this.stepCount = 2;
	}

	@Override
	public final void executeStep(int step) {

		switch (step) {
		case 1: {

			queryUserId(this.userId);
			break;
		}
		case 2: {
			
			this.uid = IMUsersMgr.getInstance().getUID(this.userId);
			if (this.uid == 0L) {
				
				this.failWithSdkError();
				break;
			}
			
	        GetUserInfoRequest request = new GetUserInfoRequest();
	        request.addUID(this.uid);
	        request.addProperty("exinfo");
	        request.onCommonFailedListener = new QueryUserInfoFailureListener(this);
	        request.onRecvEndListener = new QueryUserInfoSuccessListener(this);
	        request.scheduleTimeout();

			break;
		}
		default:
			break;
		}
	}

	@Override
	public final void validate() {
		
		if (!IMParamJudge.isCustomUserIDLegal(this.userId)) {
			
			this.failWithSdkError();
		}
	}
}
