/*
 * Sends a one-to-one message in two steps. Step 1 calls queryUserId with the recipient's custom
 * user id; step 2 resolves that id to a numeric uid and sends a SendUserMsgRequest.
 * UserMsgRecvEndListener stores the server msg id and send time and finishes the task, while
 * UserMsgFailListener reports network errors.
 */
package am.imsdk.d.task;

import am.imsdk.action.BaseAction;
import am.imsdk.c.message.SendUserMsgRequest;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.amim.IMUserMsg.UserMsgType;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.userinfo.IMUsersMgr;

public final class SendUserMsgTask extends BaseAction {
	public IMUserMsg userMsg;

	public SendUserMsgTask() {
		stepCount = 2;
	}

	@Override
	public final void executeStep(int actionStep) {
		switch (actionStep) {
		case 1:
			queryUserId(userMsg.mToCustomUserID);
			break;
		case 2:
			// The customer service manager is tried first and the user manager second; if both
			// give 0, the task fails before any request is built.
			long uid = IMCustomerServiceMgr.getInstance().getUID(this.userMsg.mToCustomUserID);
			if (uid == 0L) {
				uid = IMUsersMgr.getInstance().getUID(this.userMsg.mToCustomUserID);
			}
			if (uid == 0L) {
				this.failWithSdkError();
				return;
			}

			SendUserMsgRequest request = new SendUserMsgRequest();
			request.uid = uid;
			request.msgContent = userMsg.mContent;
			request.msgType = userMsg.mUserMsgType;

			// Only blacklist notices are sent with sendApns false.
			if (this.userMsg.mUserMsgType == UserMsgType.IMSDKBlacklist) {
				request.sendApns = false;
			} else {
				request.sendApns = true;
			}

			request.onCommonFailedListener = new UserMsgFailListener(this);
			request.onRecvEndListener = new UserMsgRecvEndListener(this);
			request.scheduleTimeout();

			break;
		}
	}

	@Override
	public final void validate() {
		if (userMsg == null) {
			this.failWithSdkError();
			return;
		}
		if (!IMParamJudge.isCustomUserIDLegal(userMsg.mToCustomUserID)) {
			this.failWithSdkError();
			return;
		}

		// Only the logged-in user may be the sender, and, after null becomes empty, content over
		// 400 characters is rejected.
		if (!IMParamJudge.isCustomUserIDLegal(userMsg.mFromCustomUserID)) {
			this.failWithSdkError();
			return;
		} else if (userMsg.mFromCustomUserID.equals(IMPrivateMyself.getInstance().getCustomUserID())) {
		} else {
			this.failWithSdkError();
			return;
		}

		if (userMsg.mContent == null) {
			userMsg.mContent = "";
		}
		if (userMsg.mContent.length() > 400) {
			this.failWithSdkError();
			return;
		}

		if (userMsg.mClientSendTime == 0) {
			this.failWithSdkError();
			return;
		}
	}
}
