/*
 * Toggles voice playback for one chat row. A click on the row already in the adapter's
 * selectedIndex stops the player and resets its state. A click on any other row selects that row,
 * stops the previously running animation and plays msg. TeamAudioCompletionListener resets the
 * shared state when playback ends.
 */
package imsdk.adapter;

import am.imsdk.model.IMAudioPlayer;
import am.imsdk.model.amimteam.IMTeamMsg;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

final class TeamAudioClickListener implements View.OnClickListener {
	
	private final int position;
	private final AnimationDrawable drawable;
	
	private final IMTeamMsg msg;
	
	TeamChatAdapter adapter;
	
	TeamAudioClickListener(TeamChatAdapter adapter, int position, AnimationDrawable drawable, IMTeamMsg msg) {
		this.adapter = adapter;
		this.position = position;
		this.drawable = drawable;
		this.msg = msg;
	}

	@Override
	public final void onClick(View v) {
		// selectedIndex and animation on the adapter are shared by every row's listener; -1 means
		// no row is playing.
		if (this.position == adapter.selectedIndex) {
			IMAudioPlayer.getInstance().stop();
			
			if (this.drawable != null && this.drawable.isRunning()) {
				this.drawable.stop();
				this.drawable.selectDrawable(0);
				adapter.animation = null;
			} 
			adapter.selectedIndex = -1;
		} else {
			adapter.selectedIndex = this.position;
			this.drawable.start();
			
			// The animation recorded for the previous row is stopped and rewound to frame 0 so
			// that it no longer looks like it is playing.
			if (adapter.animation != null && adapter.animation.isRunning()) {
				adapter.animation.stop();
				adapter.animation.selectDrawable(0);
			}
			adapter.animation = null;
			adapter.animation = drawable;
			
			IMAudioPlayer.getInstance().play(msg,
					new TeamAudioCompletionListener(this, drawable));
		}
	}
}
