/*
 * Sends one team message in a single step. It builds a SendTeamMsgRequest from the message's team
 * id, content and type, attaches listeners and schedules it. TeamMsgRecvEndListener stores the
 * server msg id and send time and finishes the task; TeamMsgFailListener reports a network error.
 * Validation requires a type, a legal team id, the current user as sender, content of at most 400
 * characters and a nonzero client send time.
 */
package am.imsdk.d.task;

import am.imsdk.action.BaseAction;
import am.imsdk.c.message.SendTeamMsgRequest;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.amimteam.IMTeamMsg.TeamMsgType;

public final class SendTeamMsgTask extends BaseAction {
	public IMTeamMsg teamMsg;

	public SendTeamMsgTask() {
		stepCount = 1;
	}

	@Override
	public final void executeStep(int actionStep) {
		switch (actionStep) {
		case 1:
			if (this.teamMsg.mTeamID == 0L) {
				this.failWithSdkError();
				return;
			}

			SendTeamMsgRequest request = new SendTeamMsgRequest();
			request.teamId = this.teamMsg.mTeamID;
			request.msgContent = this.teamMsg.mContent;
			request.msgType = this.teamMsg.mTeamMsgType;

			// Group notice types and Custom are sent with sendApns false; every other type, such
			// as Normal or Photo, sets it true.
			if (this.teamMsg.mTeamMsgType == TeamMsgType.IMSDKGroupInfoUpdate
					|| this.teamMsg.mTeamMsgType == TeamMsgType.IMSDKGroupNewUser
					|| this.teamMsg.mTeamMsgType == TeamMsgType.IMSDKGroupUserRemoved
					|| this.teamMsg.mTeamMsgType == TeamMsgType.IMSDKGroupDeleted
					|| this.teamMsg.mTeamMsgType == TeamMsgType.IMSDKGroupQuit
					|| this.teamMsg.mTeamMsgType == TeamMsgType.IMSDKGroupDeleted
					|| this.teamMsg.mTeamMsgType == TeamMsgType.Custom) {
				request.sendApns = false;
			} else {
				request.sendApns = true;
			}

			request.onCommonFailedListener = new TeamMsgFailListener(this);
			request.onRecvEndListener = new TeamMsgRecvEndListener(this);

			request.scheduleTimeout();

			break;
		}
	}

	@Override
	public final void validate() {
		if (teamMsg == null) {
			this.failWithSdkError();
			return;
		}
		if (teamMsg.mTeamMsgType == null) {
			this.failWithSdkError();
			return;
		}

		if (!IMParamJudge.isTeamIDLegal(teamMsg.mTeamID)) {
			this.failWithSdkError();
			return;
		}

		// The sender must be a legal custom user id and equal to the logged-in user's.
		if (!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID)) {
			this.failWithSdkError();
			return;
		} else if (teamMsg.mFromCustomUserID.equals(IMPrivateMyself.getInstance().getCustomUserID())) {
		} else {
			this.failWithSdkError();
			return;

		}

		if (teamMsg.mContent == null) {
			teamMsg.mContent = "";
		}
		// Text longer than 400 characters must go through SendTeamFileMsgTask, which uploads it as
		// a file.
		if (teamMsg.mContent.length() > 400) {
			this.failWithSdkError();
			return;
		}

		if (teamMsg.mClientSendTime == 0) {
			this.failWithSdkError();
			return;
		}
	}

}
