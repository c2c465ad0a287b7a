/*
 * Runs a multi-step operation as a small state machine on the UI thread. start registers the
 * action with ActionManager, queues validate and then step 1, and arms a timeout. Each executeStep
 * sends a request whose listener calls nextStep, finish or a fail method. setStep finishes the
 * action once the step passes stepCount. finish and failWithMessage set over, call the listener or
 * the onDone/onFailed hook, cancel the timer and unregister the action. The over flag guards these
 * paths, so only the first outcome is reported.
 */
package am.imsdk.action;

import app.env.AppEnv;
import app.im.socket.Command;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.user.request.GetCustomerServiceInfoRequest;
import am.imsdk.user.request.GetUidRequest;
import am.imsdk.user.request.GetUserInfoRequest;

import org.json.JSONObject;

public abstract class BaseAction {

	public abstract void executeStep(int step);

	public abstract void validate();

	/**
	 * This is the delay passed to AppEnv.postDelayed; start replaces a zero or negative value with
	 * 60.
	 */
	public long timeout = 10L;
	/**
	 * Seconds since the epoch, set only by the first start, so a restart keeps the original time.
	 */
	public long startTime;
	/**
	 * Created once by start and reused, so cancel always targets the timer that is pending.
	 */
	private Runnable timeoutTask;
	
	/**
	 * When doneListener is set it replaces onDone; doneEndListener runs after whichever of the two
	 * was called.
	 */
	public ActionDoneListener doneListener;
	public ActionDoneEndListener doneEndListener;
	
	/**
	 * Failure follows the same pattern: failedListener replaces onFailed, and failedEndListener
	 * runs afterwards.
	 */
	public ActionFailedListener failedListener;
	public ActionFailedEndListener failedEndListener;
	
	public ProgressListener progressListener;
	

	private void runStep(int targetStep) {

		if (this.over) {

			DTLog.e("mIsOver is true");
			return;
		}

		// A step above stepCount is out of range here; setStep is the method that finishes the
		// action past the last step.
		if (targetStep > this.stepCount) {

			DTLog.e("step > mStepCount");
			return;
		}
		
		// If the signed-in user changed since start, the action is dropped from the manager
		// without reporting success or failure.
		if (this.ownerUid != IMPrivateMyself.getInstance().getUID()) {
			
			ActionManager.getInstance().removeAction(this);
			return;
		}

		this.step = targetStep;
		this.executeStep(targetStep);
	}

	private void queryByCid(long theCid) {

		if (theCid == 0L) {

			failWithSdkError();
			return;
		}

		// Ids whose low four bits equal 6 go through the customer service info request; all other
		// ids ask for the user's "cid" property. Success on either path advances one step.
		if ((theCid & 0xfL) == 6L) {

			GetCustomerServiceInfoRequest request = new GetCustomerServiceInfoRequest();
			request.onCommonFailedListener = new CidQueryFailureListener(this);
			request.onRecvEndListener = new CidQueryRecvListener(this);

			request.scheduleTimeout();
		}
		else {

			GetUserInfoRequest request = new GetUserInfoRequest();
			request.addUID(theCid);
			request.addProperty("cid");
			
			request.onCommonFailedListener = new CidRequestFailureListener(this);
			request.onRecvEndListener = new CidRequestRecvListener(this);
			request.scheduleTimeout();
		}
	}

	private void queryUserByName(String userName) {

		if (!IMParamJudge.isCustomUserIDLegal(userName)) {

			this.failWithSdkError();
			return;
		}

		GetUidRequest request = new GetUidRequest();
		request.addCustomUserID(userName);
		request.onCommonFailedListener = new UserNameQueryFailureListener(this);
		request.onRecvEndListener = new NextStepListener(this);

		request.scheduleTimeout();
	}

	public final void reportProgress(double percentage) {

		if (percentage > 100.0) {

			DTLog.e("percentage > 100");
			return;
		}

		if (AppEnv.isUIThread()) {

			if (!this.over && this.progressListener != null) {

				this.progressListener.onProgress(percentage);
			}
		}
		else {

			// Off the UI thread the callback is posted, and ProgressRunnable checks over again
			// when it runs.
			AppEnv.getHandler().post(new ProgressRunnable(this, percentage));
		}
	}

	public final void setStep(int targetStep) {

		if (!AppEnv.isUIThread()) {

			DTLog.e("!DTAppEnv.isUIThread()");
			return;
		}

		if (this.over) {
			
			return;
		}

		if (this.step != targetStep) {

			this.step = targetStep;
		}

		// With stepCount 2, a nextStep from step 2 sets step 3, which is past the last step, so
		// the action finishes instead of running executeStep.
		if (targetStep > this.stepCount) {

			this.finish();
		}
		else {

			// The step runs later through the handler; StepRunnable skips it if the action ended
			// in the meantime.
			AppEnv.getHandler().post(new StepRunnable(this, targetStep));
		}
	}

	protected final void queryCustomer(long customerId) {
		
		if (customerId == 0L) {
			
			this.failWithSdkError();
			return;
		}
		
		// An empty string means the id is not cached in that manager, so the customer service
		// cache is tried first and then the users cache.
		String query = IMCustomerServiceMgr.getInstance().getCustomUserID(customerId);

		if (query.length() == 0) {

			query = IMUsersMgr.getInstance().getCustomUserID(customerId);
		}

		// 情况1 - 已存在，直接跳转下一步
		if (query.length() != 0) {

			this.nextStep();
		}
		// 情况2 - 不存在，查看服务器是否存在
		else {

			this.queryByCid(customerId);
		}
	}
	
	public void onPrepare() {
	}

	public void onDone() {
	}

	public void onFailed(String reason) {
	}

	public final void onNetworkError(Command.CommonFailure reason) {

		if (this.over) {
			
			return;
		}

		// A receive error is treated as an SDK fault; every other failure reason is reported as a
		// network error.
		if (reason == Command.CommonFailure.RecvError) {
			
			this.failWithSdkError();	
		}
		else {
			
			this.failWithMessage("Network Error");
		}
	}

	public final void onServerError(Command.CommonFailure reason, long errorCode, JSONObject errorMessage) {

		if (this.over) {
			
			return;
		}
		
		if (reason == Command.CommonFailure.RecvError) {
			
			if (errorCode == 0L) {
				
				this.failWithSdkError();
			}
			else {
				
				// For errorCode 5 with no JSON, the reason becomes
				// "errorCode:5;errorJsonObject:null".
				String message = "errorCode:";
				message += errorCode;
				message += ";";
				message += "errorJsonObject:";
				message += (errorMessage == null ? "null" : errorMessage.toString());

				this.failWithMessage(message);
			}
		}
		else {
			this.failWithMessage("Network Error");
		}
	}	

	public final void failWithMessage(String reason) {

		// 关闭超时计时器
		AppEnv.cancel(this.timeoutTask);

		// The timer is cancelled before this thread check, so even a call rejected here stops the
		// timeout.
		if (!AppEnv.isUIThread()) {

			DTLog.e("!DTAppEnv.isUIThread()");
			return;
		}

		if (this.over) {
			
			return;
		}

		// Setting over first makes any later finish, fail or step call do nothing, including calls
		// triggered from the listeners below.
		this.over = true;

		DTLog.d("done " + reason);
		String className = this.getClass().getSimpleName();
		DTLog.d("done " + className);

		if (this.failedListener != null) {

			this.failedListener.onActionFailed(reason);
		}
		else {
			this.onFailed(reason);
		}

		if (this.failedEndListener != null) {

			this.failedEndListener.onActionFailedEnd(reason);
		}

		// Removal comes last, after the listeners; ActionManager.onUidChanged walks its list
		// backwards because of this removal.
		ActionManager.getInstance().removeAction(this);
	}

	public void start() {

		DTLog.d("begin " + this.getClass().getSimpleName());
		if (!AppEnv.isUIThread()) {

			DTLog.e("!DTAppEnv.isUIThread()");
			return;
		}

		// Resetting over lets an action object be started again. ownerUid records the user who
		// started it; ChangePasswordAction compares against it before sending.
		this.over = false;
		this.ownerUid = IMPrivateMyself.getInstance().getUID();
		ActionManager.getInstance().addAction(this);

		if (this.startTime == 0L) {

			this.startTime = (System.currentTimeMillis() / 1000L);
		}

		// validate is queued ahead of step 1's runnable. If it fails the action first,
		// StepRunnable sees over and skips the step.
		AppEnv.getHandler().post(new ExecuteActionRunnable(this));
		this.setStep(1);

		if (this.timeout <= 0L) {
			
			this.timeout = 60L;
		}
		if (null == this.timeoutTask) {
			
			this.timeoutTask = new TimeoutRunnable(this);
		}

		// Cancelling before posting keeps a restarted action from holding two pending timeouts.
		AppEnv.cancel(this.timeoutTask);
		AppEnv.postDelayed(this.timeout, this.timeoutTask);
	}

	public final void nextStep() {

		// The counter rises before setStep's checks, so it still goes up when setStep returns
		// early.
		this.step++;
		this.setStep(this.step);
	}

	public final void finish() {

		String className = this.getClass().getSimpleName();
		DTLog.d("done " + className);

		AppEnv.cancel(this.timeoutTask);

		if (!AppEnv.isUIThread()) {

			DTLog.e("!DTAppEnv.isUIThread()");
			return;
		}

		if (this.over) {

			className = this.getClass().getSimpleName();
			DTLog.d("already isOver " + className);
			return;
		}

		// Listeners see 100 percent before over is set; once over is set, progress callbacks are
		// suppressed.
		if (this.progressListener != null) {

			this.progressListener.onProgress(100.0);
		}

		this.over = true;

		if (this.doneListener != null) {

			className = this.getClass().getSimpleName();
			DTLog.d("Listener onActionDone " + className);
			this.doneListener.onActionDone();
		}
		else {

			className = this.getClass().getSimpleName();
			DTLog.d("onActionDone " + className);
			this.onDone();
		}

		if (this.doneEndListener != null) {

			this.doneEndListener.onActionDoneEnd();
		}

		ActionManager.getInstance().removeAction(this);
	}

	public final void failWithSdkError() {
		
		DTLog.e("doneWithIMSDKError!");		
		this.failWithMessage("IMSDK Error");
	}
	
	public final void failWithServerError() {
		
		DTLog.e("doneWithServerError!");
		this.failWithMessage("IMSDK Server Error");
	}

	public final void failWithNetworkError() {

		this.failWithMessage("Network Error");
	}

	/**
	 * Subclasses set stepCount in their constructor; steps are numbered from 1 to stepCount.
	 */
	protected int stepCount = 2;
	private int step = 1;

	boolean over;

	public abstract static interface ActionDoneListener {

		public abstract void onActionDone();
	}

	public abstract static interface ActionDoneEndListener {

		public abstract void onActionDoneEnd();
	}

	public abstract static interface ActionFailedListener {

		public abstract void onActionFailed(String reason);
	}

	public abstract static interface ActionFailedEndListener {

		public abstract void onActionFailedEnd(String reason);
	}

	public abstract static interface ProgressListener {

		public abstract void onProgress(double progress);
	}

	public final boolean isOver() {

		return this.over;
	}

	public final long getOwnerUid() {

		return this.ownerUid;
	}
	private long ownerUid;
	
	protected final void queryUserId(String customUserID) {
		
		if(!IMParamJudge.isCustomUserIDLegal(customUserID)){
			this.failWithSdkError();
			return;
		}
		
		// A nonzero uid from either cache means the id is already known, so no request is sent.
		long cid = IMCustomerServiceMgr.getInstance().getUID(customUserID);
		
		if(cid == 0l){
			cid = IMUsersMgr.getInstance().getUID(customUserID);
		}
		
		// 情况1 - 已存在，直接跳转下一步
		if (cid != 0L) {

			this.nextStep();
		}
		// 情况2 - 不存在，查看服务器是否存在
		else {
			if(!IMParamJudge.isCustomUserIDLegal(customUserID)){
				this.failWithSdkError();
				return;
			}
			
			GetUidRequest request = new GetUidRequest();
			request.addCustomUserID(customUserID);
			request.onCommonFailedListener = new UserNameQueryFailureListener(this);
			// The next step runs on any response. The actions in this package read the uid from a
			// cache in that step and fail if it is still zero.
			request.onRecvEndListener = new NextStepListener(this);
	        request.scheduleTimeout();
		}
	}

	protected final void queryBaseInfo(long uid) {
		
        GetUserInfoRequest request = new GetUserInfoRequest();
        request.addUID(uid);
        // Only "baseinfo" is requested; success advances one step and failures go to
        // onNetworkError.
        request.addProperty("baseinfo");
        request.onCommonFailedListener = new QueryFailureListener(this);
        request.onRecvEndListener = new BaseInfoSuccessListener(this);

        request.scheduleTimeout();
	}
	
	public final int getStep() {
		return step;
	}
}
