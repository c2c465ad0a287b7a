/*
 * Handles server pushes of team messages. While the user is logged in, each push is parsed by a
 * RecvTeamMsgTask whose callback validates the message and calls onRecvGroupMsg, which dispatches
 * on the message type. In most branches, a message whose local file already exists is treated as a
 * repeat that only needs an ack. A new message is acked with sendAck, saved, and applied to team
 * history, recent groups, team membership or the user's team list, with notifications posted.
 * Audio, photo and file payloads are fetched by FileDownloader, whose listeners finish the work
 * after the download.
 */
package am.imsdk.c.message;

import am.imsdk.action.download.FileDownloader;
import am.imsdk.d.task.RecvTeamMsgTask;
import am.imsdk.d.team.TeamInviteTask;
import am.imsdk.command.CommandType;
import am.imsdk.command2.TeamGetInfoCmd;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.imgroup.IMPrivateRecentGroups;
import am.imsdk.model.imteam.IMTeamChatMsgHistory;
import am.imsdk.model.imteam.IMTeamMsgHistoriesMgr;
import am.imsdk.model.serverfile.audio.IMAudio;
import am.imsdk.model.serverfile.audio.IMAudiosMgr;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.t.DTTool;

import app.im.socket.PushCommand;

import imsdk.data.IMMyself;

import org.json.JSONObject;

/**
 * A push command from the server that delivers a team message.
 */

public final class TeamMsgReceiver extends PushCommand{

    /**
     * Static, so the count of pushes is shared by every receiver instance; it is never reset.
     */
    private static int heartbeatCounter = 0;

    public TeamMsgReceiver(){

        this.cmdTypeValue= CommandType.IM_PUSH_CMD_IM_TEAM_MSG.getValue();
    }

    @Override
    public final void onRecv(JSONObject cmd){

        // every fifth push also posts a heartbeat notification
        heartbeatCounter++;
        // The count rises before the test, so the heartbeat is posted on the 5th, 10th, 15th push,
        // and so on. Pushes are counted whether or not the user is logged in.
        if (heartbeatCounter%5==0)
            DTNotificationCenter.getInstance().postNotification("heartbeat");

        // Pushes that arrive while not logged in are dropped without being parsed or acked.
        if ( IMPrivateMyself.getInstance().getLoginStatus()== IMMyself.LoginStatus.Logined){

            RecvTeamMsgTask task= new RecvTeamMsgTask();
            task.failedListener=new RecvMsgFailedCallback(this);
            // The task is handed to its own done callback so that, once the task ends, the
            // callback can read task.teamMsg. Both listeners are set before start.
            task.doneEndListener=new RecvMsgCallback(this,task);
            task.msgJson=cmd;
            task.start();
        }

    }


    /**
     * Applies one validated team message according to its mTeamMsgType.
     */
    void onRecvGroupMsg(IMTeamMsg teamMsg){

        // A message the current user sent is acked so it is settled, but nothing is stored,
        // recorded or posted.
        if (IMPrivateMyself.getInstance().getUID()==teamMsg.getFromUID()){
            DTLog.e("IMPrivateMyself.getInstance().getUID() == teamMsg.getFromUID(),IMPrivateMyself.getInstance().getUID()="+IMPrivateMyself.getInstance().getUID());
            sendAck(teamMsg);
            return;
        }

        DTLog.d(" onRecvGroupMsg teamMsg.mTeamMsgType="+teamMsg.mTeamMsgType);


        switch (teamMsg.mTeamMsgType){
            // text message
            case Normal:
                // A stored message file marks a repeat delivery, which is only acked again.
                if (teamMsg.isLocalFileExist()) {
                    sendAck(teamMsg);
                }else {
                    if (IMTeamsMgr.getInstance().getTeamInfo(teamMsg.mTeamID).getUIDList().size() == 0)
                        DTLog.e("team member list is empty, teamMsg.mTeamID="+teamMsg.mTeamID);
                    else if (!teamMsg.saveFile())
                        DTLog.e("!teamMsg.saveFile()");
                    else{
                        // History and notifications happen only when the team's member list is
                        // non-empty; otherwise the text is neither saved nor acked, so it comes again.
                        if (IMTeamsMgr.getInstance().getTeamInfo(teamMsg.mTeamID).getUIDList().size() != 0){
                            sendAck(teamMsg);

                            IMTeamChatMsgHistory groupMsgHistory = IMTeamMsgHistoriesMgr.getInstance()
                                    .getTeamChatMsgHistory(teamMsg.mTeamID);
                            // The history records the message id, and the unread count rises by
                            // one for each new text.
                            groupMsgHistory.insertRecvTeamMsg(teamMsg.mMsgID);
                            groupMsgHistory.mUnreadMessageCount++;
                            groupMsgHistory.saveFile();

                            DTNotificationCenter.getInstance().postNotification(groupMsgHistory
                                    .getNewMsgNotificationKey(), teamMsg);

                            IMPrivateRecentGroups.getInstance().insert(teamMsg.getGroupID());
                            IMPrivateRecentGroups.getInstance().saveFile();

                            // Texts post "IMMyRecentGroupsDataChanged", while the media paths
                            // through saveGroupMsg post "recentGroupsChanged" instead.
                            DTNotificationCenter.getInstance().postNotification("IMMyRecentGroupsDataChanged");
                            DTNotificationCenter.getInstance().postNotification("IMReceiveTextFromGroup",teamMsg);
                        }
                    }
                }
                break;
            // audio message
            case Audio:
                // Audio with empty content is only logged; it is neither acked nor saved.
                if (teamMsg.mContent==null || teamMsg.mContent.length()==0)
                    DTLog.e("teamMsg.mContent == null || teamMsg.mContent.length() == 0");
                else {

                    if (teamMsg.isLocalFileExist()) {
                        sendAck(teamMsg);
                    }else {

                        final IMAudio audio = IMAudiosMgr.getInstance().getAudio(teamMsg.getFileID());
                        // When the audio data is already local, no download is needed: the message
                        // is acked, saved and recorded at once. The break leaves the switch from
                        // inside the nested branch.
                        if ( audio.isLocalFileExist()) {
                            sendAck(teamMsg);
                            teamMsg.saveFile();
                            saveGroupMsg(teamMsg);
                            DTNotificationCenter.getInstance().postNotification("IMReceiveTeamAudio",teamMsg);
                            break;
                        }

                        // Otherwise the message stays unsaved and unacked here;
                        // AudioDownloadCallback does both after the download. It gets the
                        // downloader so it can read fileId and buffer.
                        FileDownloader downloader = new FileDownloader();
                        downloader.fileId = teamMsg.getFileID();
                        downloader.doneListener = new AudioDownloadCallback(this,teamMsg,audio,downloader);
                        downloader.start();


                    }
                }
                break;
            // photo message
            case Photo:

                if (teamMsg.mContent==null || teamMsg.mContent.length()==0)
                    DTLog.e("teamMsg.mContent == null || teamMsg.mContent.length() == 0");
                else {

                    if (teamMsg.isLocalFileExist()) {
                        sendAck(teamMsg);
                        break;
                    }
                    // The photo is looked up by the message's file id to see whether the image is
                    // already on disk.
                    final IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(teamMsg.getFileID());
                    if ( photo.isLocalFileExist()) {
                        sendAck(teamMsg);
                        teamMsg.saveFile();
                        saveGroupMsg(teamMsg);
                        DTNotificationCenter.getInstance().postNotification("IMReceiveBitmapMessageFromGroup",teamMsg);
                        break;
                    }

                    // Unlike audio, a photo whose image is not local is acked, saved and added to
                    // history before the download, so the message appears at once and the image
                    // follows.
                    sendAck(teamMsg);
                    teamMsg.saveFile();
                    saveGroupMsg(teamMsg);

                    teamMsg.mStatus = 1;
                    DTNotificationCenter.getInstance().postNotification(teamMsg.getSendStatusChangedNotificationKey());
                    FileDownloader downloader = new FileDownloader();
                    downloader.fileId = teamMsg.getFileID();

                    // "IMReceiveBitmapMessageFromGroup" is posted before start, so listeners see
                    // the message while the image loads; progress, completion and failure then go
                    // to the three listeners set here.
                    DTNotificationCenter.getInstance().postNotification("IMReceiveBitmapMessageFromGroup",teamMsg);
                    downloader.progressListener = new GroupBitmapProgressListener(this,teamMsg);

                    downloader.doneEndListener = new GroupPhotoDoneListener(this,photo,teamMsg,downloader);
                    downloader.failedEndListener = new GroupMsgFailedListener(this,teamMsg);

                    downloader.start();
                }
                break;
            // file
            case NormalFileText:
            case CustomFileText:

                // File messages with an illegal file id are logged and not acked.
                if ( !IMParamJudge.isFileIDLegal(teamMsg.getFileID()))
                    DTLog.e("!IMParamJudge.isFileIDLegal(teamMsg.getFileID()),teamMsg.getFileID()="+teamMsg.getFileID());
                else {

                    if (teamMsg.isLocalFileExist()) {
                        sendAck(teamMsg);
                        break;
                    }

                    // This branch neither acks nor saves a new file message. The downloader's end
                    // listeners, given the message and downloader, handle what follows.
                    FileDownloader downloader = new FileDownloader();
                    downloader.fileId = teamMsg.getFileID();

                    // 下载成功
                    downloader.doneEndListener = new GroupTextDoneListener(this,teamMsg,downloader);
                    // 下载失败
                    downloader.failedEndListener = new GroupFileFailedListener(this,teamMsg);

                    downloader.start();
                }
                break;
            // 群资料更新
            case IMSDKGroupInfoUpdate:

                if (teamMsg.isLocalFileExist()) {
                    sendAck(teamMsg);
                    break;
                }

                // A group info update is acked and saved first, then a TeamGetInfoCmd for this
                // team is scheduled, with GroupRecvEmptyListener receiving its end.
                sendAck(teamMsg);
                teamMsg.saveFile();

                TeamGetInfoCmd getTeamCmd = new TeamGetInfoCmd();
                getTeamCmd.onRecvEndListener = new GroupRecvEmptyListener(this);
                getTeamCmd.addTeamID(teamMsg.mTeamID);
                getTeamCmd.scheduleTimeout();




                break;
            // 群增加一名新成员
            case IMSDKGroupNewUser:

                if (teamMsg.isLocalFileExist()) {
                    sendAck(teamMsg);
                    break;
                }

                // 被加入群聊
                if (teamMsg.getOperationUID() == IMPrivateMyself.getInstance().getUID()) {
                    TeamInviteTask teamInviteTask = new TeamInviteTask();
                    teamInviteTask.doneEndListener = new JoinTeamCallback(this,teamMsg);
                    teamInviteTask.groupId = teamMsg.getGroupID();
                    teamInviteTask.start();
                    return;
                }

                // 他人进群
                sendAck(teamMsg);
                teamMsg.saveFile();

                // Another user joined: their operation UID is added to the team info and saved
                // before posting. For team 42, for example, the key is "GroupMemberAdded:42".
                IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(teamMsg.mTeamID);
                teamInfo.add(teamMsg.getOperationUID());
                teamInfo.saveFile();

                DTNotificationCenter.getInstance().postNotification("GroupMemberAdded:" + teamInfo.mTeamID);

                break;
            // 群中有一名成员被删除
            case IMSDKGroupUserRemoved:

                if (teamMsg.isLocalFileExist()) {
                    sendAck(teamMsg);
                    break;
                }

                sendAck(teamMsg);
                teamMsg.saveFile();

                IMPrivateTeamInfo removeTeamInfo = IMTeamsMgr.getInstance().getTeamInfo(teamMsg.mTeamID);
                // A removal drops the operation UID. A quit, below, drops the sender UID instead,
                // and both post "GroupMemberRemoved:" with the team id.
                removeTeamInfo.remove(teamMsg.getOperationUID());
                removeTeamInfo.saveFile();

                DTNotificationCenter.getInstance().postNotification("GroupMemberRemoved:" + removeTeamInfo.mTeamID);

                break;
            // 群已经被删除
            case IMSDKGroupDeleted:

                if (teamMsg.isLocalFileExist()) {
                    sendAck(teamMsg);
                    break;
                }

                sendAck(teamMsg);
                teamMsg.saveFile();

                // Deletion only removes the team from the current user's data; no notification is
                // posted here.
                IMPrivateMyself.getInstance().removeTeam(teamMsg.mTeamID);

                break;
            // 群中，有一名成员退群
            case IMSDKGroupQuit:

                if (teamMsg.isLocalFileExist()) {
                    sendAck(teamMsg);
                    break;
                }

                sendAck(teamMsg);
                teamMsg.saveFile();

                IMPrivateTeamInfo quitTeamInfo = IMTeamsMgr.getInstance().getTeamInfo(teamMsg.mTeamID);
                quitTeamInfo.remove(teamMsg.getFromUID());
                quitTeamInfo.saveFile();

                // The quit notification also carries the operation custom user id as its object.
                DTNotificationCenter.getInstance().postNotification("GroupMemberRemoved:" + quitTeamInfo.mTeamID,
                        teamMsg.getOperationCustomUserID());

                break;

            // Other message types are neither acked nor saved.
            default:
                break;
        }
    }

    /**
     * Sends a TeamMsgReceivedRequest carrying the message and team ids. A null message, a zero
     * message id or a zero sender UID only logs, so no ack goes out; the team id is not checked.
     */
    static void sendAck(IMTeamMsg teamMsg){

        if (teamMsg == null)
            DTLog.e("teamMsg == null");
        else if (teamMsg.mMsgID==0)
            DTLog.e("teamMsg.mMsgID == 0");
        else if (teamMsg.getFromUID()==0)
            DTLog.e("teamMsg.getFromUID() == 0");
        else {
            TeamMsgReceivedRequest requestCmd = new TeamMsgReceivedRequest();
            requestCmd.msgId = teamMsg.mMsgID;
            requestCmd.teamId=teamMsg.mTeamID;
            requestCmd.scheduleTimeout();
        }
    }

    /**
     * Records a received media message in team history and recent groups. It does not save the
     * message itself: each caller shown saves it first. Messages not marked received, with an
     * illegal sender custom id or a zero id, only log.
     */
    static void saveGroupMsg(IMTeamMsg teamMsg){

        if ( !IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID))
            DTLog.e("!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID)," +
                    "teamMsg.mFromCustomUserID="+teamMsg.mFromCustomUserID);
        else if ( !teamMsg.mIsRecv)
            DTLog.e("!teamMsg.mIsRecv");
        else if (teamMsg.mMsgID==0)
            DTLog.e("teamMsg.mMsgID == 0");
        else{

            IMTeamChatMsgHistory groupMsgHistory = IMTeamMsgHistoriesMgr.getInstance()
                    .getTeamChatMsgHistory(teamMsg.mTeamID);
            groupMsgHistory.insertRecvTeamMsg(teamMsg.mMsgID);
            groupMsgHistory.mUnreadMessageCount++;
            groupMsgHistory.saveFile();

            DTNotificationCenter.getInstance().postNotification(groupMsgHistory
                    .getNewMsgNotificationKey(),teamMsg);

            // The group id is derived here from the team id, whereas the text path uses
            // teamMsg.getGroupID().
            IMPrivateRecentGroups.getInstance().insert( DTTool.getGroupIDFromTeamID(teamMsg.mTeamID));
            IMPrivateRecentGroups.getInstance().saveFile();

            DTNotificationCenter.getInstance().postNotification("recentGroupsChanged");
        }

    }

}
