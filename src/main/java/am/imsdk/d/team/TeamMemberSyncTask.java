/*
 * Adds a user to a team or removes one, then announces the change. Step 1 resolves the custom user
 * id to a uid, and step 2 sends the add or remove command depending on removing. Step 3 sends the
 * affected user a private notice, or, when that user is the current user and is being removed,
 * drops the team locally. It then sends a team message with the uid and custom id. Callbacks for
 * each request come from handler classes in this package.
 */
package am.imsdk.d.team;

import am.imsdk.action.BaseAction;
import am.imsdk.c.message.SendTeamMsgRequest;
import am.imsdk.c.message.SendUserMsgRequest;
import am.imsdk.command2.TeamAddMemberCmd;
import am.imsdk.command2.TeamRemoveMemberCmd;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 */
public final class TeamMemberSyncTask extends BaseAction {

    public String customUserId = "";

    /**
     * Must be non-zero; validate fails the task otherwise.
     */
    public long teamId;

    /**
     * (必须先调用{@link #queryUserId(String)}方法，从服务器获取uid。)
     */
    long userId;

    /**
     * 为true，把用户从群里移除; 为false, 把用户添加到群里; 默认为false。
     */
    public boolean removing = false;

    boolean memberDone = false;

    boolean noticeDone = false;

    /**
     * @hide
     */
    public TeamMemberSyncTask() {
        super();

        this.stepCount = 3;
    }

    @Override
    public void validate() {
        if (!IMParamJudge.isCustomUserIDLegal(this.customUserId)) {
            this.failWithSdkError();
        } else if (teamId == 0) {
            this.failWithSdkError();
        }
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void executeStep(int step) {
        switch (step) {
            case 1:
                this.queryUserId(this.customUserId);
                break;
            case 2:
                // Reads the uid cached by the query in step 1; if it is zero, the task fails
                // before any command is sent.
                userId = IMUsersMgr.getInstance().getUID(customUserId);
                if (userId == 0) {
                    failWithSdkError();
                    break;
                }

                // Add and remove use different command types, different field names for the member
                // uid, and different handler classes.
                if (removing) {
                    TeamRemoveMemberCmd command = new TeamRemoveMemberCmd();
                    command.onCommonFailedListener = new TeamRequestFailureHandler(this);
                    command.onRecvEndListener = new TeamRequestSuccessHandler(this);
                    command.teamID = teamId;
                    command.uid = userId;
                    command.scheduleTimeout();
                }else {

                    TeamAddMemberCmd command = new TeamAddMemberCmd();
                    command.onCommonFailedListener = new TeamRequestFailureReporter(this);
                    command.onRecvEndListener = new TeamRequestSuccessNotifier(this);
                    command.teamID = teamId;
                    command.memberUID = userId;
                    command.scheduleTimeout();
                }
                break;
            case 3:

                // When the affected user is the current user, no private notice is sent to oneself;
                // on removal the team is also dropped locally.
                if(userId == IMPrivateMyself.getInstance().getUID()) {
                    if (removing) {
                        IMPrivateMyself.getInstance().removeTeam(teamId);
                    }
                }else {

                    SendUserMsgRequest request1 = new SendUserMsgRequest();
                    request1.onCommonFailedListener = new TeamRequestFailureNotifier(this);
                    request1.onRecvEndListener = new TeamRequestSuccessWithFlag(this);
                    request1.uid = userId;
                    // The notice type tells the affected user whether they were added or removed.
                    request1.msgType = this.removing ?
                            IMUserMsg.UserMsgType.IMSDKGroupNoticeBeRemoved : IMUserMsg.UserMsgType.IMSDKGroupNoticeBeAdded;
                    request1.msgContent = DTTool.getSecretString(teamId);//把群id放在私聊消息的contentText里
                    request1.scheduleTimeout();
                }

                // The team message is sent in both branches, including when the affected user is
                // the current user.
                SendTeamMsgRequest request = new SendTeamMsgRequest();
                request.onCommonFailedListener = new TeamRequestFailureLogger(this);
                request.onRecvEndListener = new TeamRequestSuccessOwnerCheck(this);
                JSONObject jsonObject = new JSONObject();

                try {
                    // The body is a small JSON object; for example, uid 1001 with custom id alice
                    // gives {"uid":1001,"customUserID":"alice"}.
                    jsonObject.put("uid", IMUsersMgr.getInstance().getUID(this.customUserId));
                    jsonObject.put("customUserID", this.customUserId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    DTLog.e("JSONException error!  jsonObject=" + jsonObject + " uid=" + IMUsersMgr.getInstance().getUID(this.customUserId) + " customUserID=" + this.customUserId);

                    // On a JSON error only the team message is skipped; the private notice above
                    // has already been scheduled.
                    break;
                }
                request.teamId = teamId;
                request.msgContent = jsonObject.toString();
                // The team message type matches the private notice: user removed or new user.
                request.msgType = removing ?
                        IMTeamMsg.TeamMsgType.IMSDKGroupUserRemoved : IMTeamMsg.TeamMsgType.IMSDKGroupNewUser;
                request.scheduleTimeout();
                break;
        }
    }

    @Override
    public void onFailed(String reason) {

    }

    @Override
    public void onDone() {

    }
}
