/*
 * Forwards a click on a sender's avatar to the adapter's headPhotoClickListener, if one is set,
 * passing the clicked view and the message's custom sender ID.
 */
package imsdk.adapter;

import am.imsdk.model.amimteam.IMTeamMsg;

import android.view.View;

final class TeamMsgClickListener implements View.OnClickListener {
	
	private TeamChatAdapter adapter;
	
	private final IMTeamMsg msg;

	TeamMsgClickListener(TeamChatAdapter adapter, IMTeamMsg msg) {
		this.adapter = adapter;
		this.msg = msg;
	}

	@Override
	public final void onClick(View v) {
		if(null != adapter.headPhotoClickListener)
		{
			adapter.headPhotoClickListener.onClick(v, msg.mFromCustomUserID);
		}
	}

}
