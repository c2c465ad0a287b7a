/*
 * Finishes a group photo download. When the downloader ends, the photo takes the downloaded bytes
 * and saves them. The message is then set to status 0, and two notifications follow: a status
 * change, then the received image.
 */
package am.imsdk.c.message;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.FileDownloader;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

final class GroupPhotoDoneListener implements BaseAction.ActionDoneEndListener {

	private final IMImagePhoto photo;
	private final IMTeamMsg teamMsg;
	private final FileDownloader action;
	private TeamMsgReceiver receiver;

	GroupPhotoDoneListener(TeamMsgReceiver receiver,IMImagePhoto photo,IMTeamMsg msg,FileDownloader a1){
		this.photo=photo;
		this.teamMsg=msg;
		this.action=a1;
	}

	@Override
	public final void onActionDoneEnd() {
		// If the photo's file ID no longer matches the message, the mismatch is logged, and
		// nothing is saved, changed or posted.
		if(!photo.mFileID.equals(teamMsg.getFileID())){
			DTLog.e("!photo.mFileID.equals(teamMsg.getFileID()),teamMsg.getFileID()="+teamMsg.getFileID()+",photo.mFileID="+photo.mFileID);
			return;
		}
		// The buffer is set before saveFile so that the save works on the downloaded bytes.
		photo.setBuffer(action.buffer);
		photo.saveFile();

		teamMsg.mStatus=0;
		DTNotificationCenter.getInstance().postNotification(teamMsg.getSendStatusChangedNotificationKey());

		DTNotificationCenter.getInstance().postNotification("IMReceiveBitmapFromGroup", teamMsg);
	}

}
