/*
 * Runs when playback started by TeamAudioClickListener finishes. It stops the row's animation,
 * rewinds it to its first frame and clears the adapter's playing row, so the next bind shows that
 * row as idle.
 */
package imsdk.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

final class TeamAudioCompletionListener implements MediaPlayer.OnCompletionListener {
	
	private TeamAudioClickListener owner;
	
	private final AnimationDrawable drawable;
	
	TeamAudioCompletionListener(TeamAudioClickListener owner, AnimationDrawable drawable) {
		this.owner = owner;
		this.drawable = drawable;
	}

	@Override
	public final void onCompletion(MediaPlayer player) {
		this.drawable.stop();
		this.drawable.selectDrawable(0);
		owner.adapter.animation = null;
		owner.adapter.selectedIndex = -1;
	}
}
