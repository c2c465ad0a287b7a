/*
 * Forwards an avatar click to the adapter's headPhotoClickListener with the sender's custom user
 * id; the listener is read at click time, and nothing happens while it is null.
 */
package imsdk.adapter;

import am.imsdk.model.amim.IMUserMsg;

import android.view.View;

final class AvatarClickListener implements View.OnClickListener {
	
	private ChatHistoryAdapter adapter;
	private final IMUserMsg msg;
	
	AvatarClickListener(ChatHistoryAdapter adapter, 
			final IMUserMsg msg) {
		
		this.adapter = adapter;
		this.msg = msg;
	}
	
	@Override
	public final void onClick(View view) {
		if (adapter.headPhotoClickListener != null) {
			adapter.headPhotoClickListener.onClick(view, msg.mFromCustomUserID);
		}
	}
}
