/*
 * Finishes a group text message that arrives as a file. The downloaded bytes are decoded as UTF-8
 * and then Base64 and become the message content. The message type is switched from its file form,
 * and the message is saved, acknowledged and announced. A message that already has a local file is
 * only acknowledged.
 */
package am.imsdk.c.message;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.FileDownloader;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.t.DTTool;

import java.io.UnsupportedEncodingException;

final class GroupTextDoneListener implements BaseAction.ActionDoneEndListener{

	private final IMTeamMsg teamMsg;
	private final FileDownloader action;
	private TeamMsgReceiver receiver;

	GroupTextDoneListener(TeamMsgReceiver receiver,IMTeamMsg msg,FileDownloader a1){
		this.receiver=receiver;
		this.teamMsg=msg;
		this.action=a1;
	}

	@Override
	public final void onActionDoneEnd() {
		// An existing local file skips decoding, saving and the notification.
		if(this.teamMsg.isLocalFileExist()){
			this.receiver.sendAck(this.teamMsg);
		}else{
			String con;
			try {
				con = new String(this.action.buffer,"UTF8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				DTLog.e("action.mBuffer UnsupportedEncodingException error!");
				// On a decoding failure the method returns early, so no acknowledgement is sent.
				return;
			}
			con=DTTool.getBase64DecodedString(con);
			this.teamMsg.mContent=con;

			// NormalFileText becomes Normal, and any other type becomes Custom.
			if(this.teamMsg.mTeamMsgType==IMTeamMsg.TeamMsgType.NormalFileText){
				this.teamMsg.mTeamMsgType=IMTeamMsg.TeamMsgType.Normal;
			}else{
				this.teamMsg.mTeamMsgType=IMTeamMsg.TeamMsgType.Custom;
			}
			this.teamMsg.saveFile();

			// The acknowledgement follows saveFile, so the message is saved before it is
			// acknowledged.
			this.receiver.sendAck(this.teamMsg);

			DTNotificationCenter.getInstance().postNotification("IMReceiveTextFromGroup", this.teamMsg);
		}
	}

}
