/*
 * Resends a message whose send failed. The failed entry is removed from the peer's stored history,
 * the history is saved, the message's own file is removed and the list is refreshed. The text or
 * photo is then sent again through IMMyself with a new callback.
 */
package imsdk.adapter;

import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.amim.IMUserMsg.UserMsgType;
import am.imsdk.model.im.IMUserChatMsgHistory;
import am.imsdk.model.im.IMUserMsgHistoriesMgr;
import am.imsdk.model.serverfile.image.IMImagesMgr;

import android.view.View;

import imsdk.data.IMMyself;

final class ResendClickListener implements View.OnClickListener  {

	ChatHistoryAdapter	adapter;
	private final IMUserMsg userMsg;
	
	ResendClickListener(ChatHistoryAdapter adapter, final IMUserMsg userMsg) {
		this.adapter = adapter;
		
		this.userMsg = userMsg;
	}
	
	@Override
	public final void onClick(View v) {
		
		IMUserChatMsgHistory userChatMsgHistory =
				IMUserMsgHistoriesMgr.getInstance()
					.getUserChatMsgHistory(adapter.customUserID);
		
		// The entry is matched by client send time, and it is removed before the new send starts,
		// so the failed row leaves the list first.
		userChatMsgHistory.removeUnsentUserMsgWithClientSendTime(
				userMsg.mClientSendTime
				);
		userChatMsgHistory.saveFile();
		
		userMsg.removeFile();
		adapter.notifyDataSetChanged();
		
		// Photo messages are sent again from their stored photo. Audio messages are removed but
		// not sent again.
		if(userMsg.mUserMsgType == UserMsgType.Normal){
			IMMyself.sendText(userMsg.mContent, userMsg.mToCustomUserID, 10L,
					new ResendTextCallback(this));
		}else if(userMsg.mUserMsgType == UserMsgType.Photo){
			IMMyself.sendBitmap(IMImagesMgr.getInstance().getPhoto(userMsg.getFileID()).getBitmap(),
					userMsg.mToCustomUserID, 10L, 
					new ResendPhotoCallback(this));
		}else if(userMsg.mUserMsgType == UserMsgType.Audio){
		}
	}
}
