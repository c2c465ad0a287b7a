/*
 * Toggles voice-message playback for one chat row. It shares two adapter fields with the adapter's
 * binding code and with AudioCompletionListener: selectedIndex holds the playing row, or -1 for
 * none, and animation holds the running speaker animation.
 */
package imsdk.adapter;

import am.imsdk.model.IMAudioPlayer;
import am.imsdk.model.amim.IMUserMsg;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

final class AudioClickListener implements View.OnClickListener {

	ChatHistoryAdapter adapter;
	private final int position;
	private final AnimationDrawable drawable;
	private final IMUserMsg msg;
	AudioClickListener(ChatHistoryAdapter adapter, int position,
			AnimationDrawable drawable, final IMUserMsg msg){

		this.adapter = adapter;
		this.position = position;
		this.drawable = drawable;
		this.msg = msg;
	}

	@Override
	public final void onClick(View v) {
		// A click on the row that is already playing stops the player and rewinds its animation to
		// the first frame, so the row shows as idle.
		if(position == adapter.selectedIndex){
			IMAudioPlayer.getInstance().stop();

			if (drawable != null)
			{
				if (drawable.isRunning()) {
					drawable.stop();
					drawable.selectDrawable(0);
					adapter.animation = null;
				}
			}

			adapter.selectedIndex = -1;
		}

		else{
			adapter.selectedIndex = position;

			drawable.start();

			// Stops and rewinds the animation of the row that was playing before, so only one
			// speaker animates at a time.
			if (adapter.animation != null) {
				if (adapter.animation.isRunning()) {
					adapter.animation.stop();
					adapter.animation.selectDrawable(0);
				}
			}

			adapter.animation = drawable;

			// The completion listener clears the same shared state when the message ends on its
			// own.
			IMAudioPlayer.getInstance().play(
					msg,
					new AudioCompletionListener(
							this, 
							drawable)
					);
		}
	}

}
