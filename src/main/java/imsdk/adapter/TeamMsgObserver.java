/*
 * Watches one sent message's status-change notifications and rebinds the row view it was
 * registered with. It reuses the position and message captured when getView attached it.
 */
package imsdk.adapter;

import am.imsdk.model.amimteam.IMTeamMsg;

import android.view.View;

import java.util.Observable;
import java.util.Observer;

final class TeamMsgObserver implements Observer {
	
	private TeamChatAdapter adapter;
	
	private final int position;
	private final View view;
	private final IMTeamMsg msg;
	
	TeamMsgObserver(TeamChatAdapter adapter, int position, View view, IMTeamMsg msg) {
		this.adapter = adapter;
		this.position = position;
		this.view = view;
		this.msg = msg;
	}
	
	@Override
	public final void update(Observable party, Object notice) {
		adapter.bindView(position, view, msg);
	}

}
