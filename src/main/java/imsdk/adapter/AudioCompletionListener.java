/*
 * When playback ends, rewinds the row's animation to its first frame and clears the adapter's
 * selected row and animation, so the next click on that row plays again instead of stopping.
 */
package imsdk.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

final class AudioCompletionListener implements MediaPlayer.OnCompletionListener{
	private AudioClickListener clickListener;
	private final AnimationDrawable drawable;

	AudioCompletionListener(AudioClickListener clickListener, final AnimationDrawable drawable){
		this.clickListener = clickListener;
		this.drawable = drawable;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		drawable.stop();
		drawable.selectDrawable(0);

		clickListener.adapter.animation = null;
		clickListener.adapter.selectedIndex = -1;
	}

}
