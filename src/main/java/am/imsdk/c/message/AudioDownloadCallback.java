/*
 * Finishes a received team audio message once its file download ends. It always acks the message.
 * If the message was not yet stored, it saves the message, moves the audio entry to the downloaded
 * file id and bytes, records the message in team history, and posts "IMReceiveTeamAudioData".
 */
package am.imsdk.c.message;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.FileDownloader;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.serverfile.audio.IMAudio;
import am.imsdk.model.serverfile.audio.IMAudiosMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

final class AudioDownloadCallback implements BaseAction.ActionDoneListener{

    private TeamMsgReceiver receiver;
    private final IMTeamMsg msg;
    private final IMAudio audio;
    private final FileDownloader request;

    AudioDownloadCallback(TeamMsgReceiver rec, IMTeamMsg teamMsg, IMAudio aud, FileDownloader req){
        this.receiver=rec;
        this.msg=teamMsg;
        this.audio=aud;
        this.request=req;

    }

    @Override
    public final void onActionDone(){

        // If the message was stored while the download ran, only the ack is sent, so history is
        // not updated twice.
        if (msg.isLocalFileExist()) {
            TeamMsgReceiver.sendAck(msg);
        }else {
            TeamMsgReceiver.sendAck(msg);
            msg.saveFile();

            // When the audio entry no longer carries the message's file id, the method stops after
            // ack and save, with no history entry or notification.
            if ( !audio.mFileID.equals(msg.getFileID())){
                DTLog.e("!audio.mFileID.equals(teamMsg.getFileID()),teamMsg.getFileID()="+ msg.getFileID()+" audio.mFileID="+audio.mFileID);
                return;
            }

            // switch the audio over to the downloaded file id and data
            IMAudiosMgr.getInstance().replaceClientFileID(audio.mFileID,request.fileId);
            // The manager is re-keyed before mFileID changes, because replaceClientFileID takes
            // the old id as its first argument.
            audio.mFileID= request.fileId;
            audio.mBuffer= request.buffer;
            audio.saveFile();

            TeamMsgReceiver.saveGroupMsg(msg);

            DTNotificationCenter.getInstance().postNotification("IMReceiveTeamAudioData");


        }
    }

}
