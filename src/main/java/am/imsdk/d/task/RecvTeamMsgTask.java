/*
 * Turns a received team-message JSON into a team message in two steps. Validation reads the sender
 * uid from "fromuid", step 1 passes that uid to queryCustomer, and step 2 asks the team message
 * manager to build the message from the same JSON. Callers set msgJson and leave teamMsg null
 * before starting; teamMsg holds the built message afterwards.
 */
package am.imsdk.d.task;

import am.imsdk.action.BaseAction;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.amimteam.IMTeamMsgsMgr;

import org.json.JSONException;
import org.json.JSONObject;

public final class RecvTeamMsgTask extends BaseAction {
	public JSONObject msgJson;
	public IMTeamMsg teamMsg;
	private long fromUid;

	public RecvTeamMsgTask() {
		stepCount = 2;
	}

	@Override
	public final void executeStep(int actionStep) {
		switch (actionStep) {
		case 1:
			queryCustomer(fromUid);
			break;

		case 2:
			// A null result from the manager still finishes the task, while a message whose sender
			// custom user ID is not legal fails it.
			this.teamMsg = IMTeamMsgsMgr.getInstance().getRecvTeamMsg(this.msgJson);
			if (this.teamMsg == null) {
				this.finish();
			} else if (IMParamJudge.isCustomUserIDLegal(this.teamMsg.mFromCustomUserID)) {
				this.finish();
			} else {
				this.failWithSdkError();
			}
		default:
			break;
		}
	}

	@Override
	public final void onDone() {
	}

	@Override
	public final void validate() {
		if (this.msgJson == null) {
			this.failWithSdkError();
			return;
		}
		// A preset teamMsg is rejected, since step 2 is what fills it.
		if (teamMsg == null) {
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
		// A uid of 0 is treated as missing.
		if (this.fromUid == 0) {
			this.failWithSdkError();
			return;
		}
	}
}
