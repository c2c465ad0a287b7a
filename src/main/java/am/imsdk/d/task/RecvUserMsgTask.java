/*
 * Turns a received one-to-one message JSON into a user message in two steps. Validation reads the
 * sender uid from "fromuid", step 1 passes it to queryCustomer, and step 2 has the user message
 * manager build the message. Callers set msgJson and leave userMsg null.
 */
package am.imsdk.d.task;

import am.imsdk.action.BaseAction;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.amim.IMUserMsgsMgr;

import org.json.JSONException;
import org.json.JSONObject;

public final class RecvUserMsgTask extends BaseAction {
	public JSONObject msgJson;
	public IMUserMsg userMsg;

	private long fromUid;

	public RecvUserMsgTask() {
		stepCount = 2;
	}

	@Override
	public final void executeStep(int actionStep) {
		switch (actionStep) {
		case 1:
			queryCustomer(fromUid);
			break;
		case 2:
			this.userMsg = IMUserMsgsMgr.getInstance().getRecvUserMsg(this.msgJson);
			// Unlike the team variant, a null message from the manager fails the task.
			if (this.userMsg == null) {
				this.failWithSdkError();
			} else if (IMParamJudge.isCustomUserIDLegal(this.userMsg.mFromCustomUserID)) {
				this.finish();
			} else {
				this.failWithSdkError();
			}
		default:
			break;
		}
	}

	@Override
	public final void validate() {
		if (this.msgJson == null) {
			this.failWithSdkError();
			return;
		}

		// A preset userMsg is rejected, since step 2 fills it.
		if (userMsg == null) {
		} else {
			this.failWithSdkError();
			return;
		}

		try {
			this.fromUid = this.msgJson.getLong("fromuid");
		} catch (JSONException e) {
			e.printStackTrace();
			this.failWithSdkError();
			return;
		}
		// A uid of 0 counts as missing.
		if (this.fromUid == 0) {
			this.failWithSdkError();
		}
	}

}
