/*
 * Validates a team message parsed by RecvTeamMsgTask. It passes the message to
 * TeamMsgReceiver.onRecvGroupMsg only when the team id, message id and server send time are all
 * non-zero and the sender's custom user id passes IMParamJudge. Any failed check just logs, and no
 * ack is sent.
 */
package am.imsdk.c.message;

import am.imsdk.action.BaseAction;
import am.imsdk.d.task.RecvTeamMsgTask;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTLog;

final class RecvMsgCallback implements BaseAction.ActionDoneEndListener{

    private TeamMsgReceiver receiver;
    private final RecvTeamMsgTask request;

    RecvMsgCallback(TeamMsgReceiver rec, RecvTeamMsgTask req){
        this.receiver=rec;
        this.request=req;
    }

    @Override
    public final void onActionDoneEnd(){

        IMTeamMsg teamMsg= request.teamMsg;

        // With no parsed message there is nothing to check or ack.
        if (teamMsg==null)
            return;

        if (teamMsg.mTeamID ==0)
            DTLog.e("teamMsg.mTeamID == 0");
        else if ( !IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID))
            DTLog.e("!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID) , teamMsg.mFromCustomUserID="+teamMsg.mFromCustomUserID);
        else if (teamMsg.mMsgID == 0)
            DTLog.e("teamMsg.mMsgID == 0");
        else if (teamMsg.mServerSendTime == 0)
            DTLog.e("teamMsg.mServerSendTime == 0");
        else {
            receiver.onRecvGroupMsg(teamMsg);
        }
    }

}
