/*
 * Runs after the current user has been added to a team. It acks and stores the team message, then
 * adds the team id to the user's own team list and saves that list, but only if team info for the
 * team is known.
 */
package am.imsdk.c.message;

import am.imsdk.action.BaseAction;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.t.DTLog;

final class JoinTeamCallback implements BaseAction.ActionDoneEndListener{

    private TeamMsgReceiver receiver;
    private final IMTeamMsg msg;

    JoinTeamCallback(TeamMsgReceiver rec, IMTeamMsg m){
        this.receiver=rec;
        this.msg=m;
    }

    @Override
    public final void onActionDoneEnd(){

        TeamMsgReceiver.sendAck(msg);
        msg.saveFile();

        IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(msg.mTeamID);
        // Missing team info only logs; the message is still acked and saved.
        if (teamInfo == null)
            DTLog.e("teamInfo == null");
        else {
            IMPrivateMyself.getInstance().addTeamID(msg.mTeamID);
            IMPrivateMyself.getInstance().saveFile();
        }
    }


}
