package imsdk.emoticon;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.TextView;

/**
 * Frame animation for an emoticon inside an ImageSpan. A span's drawable has no view callback, so
 * this one schedules its frames on the TextView and redraws the TextView on each frame change.
 */
public class FrameAnimationDrawable extends AnimationDrawable
{
	private final TextView view;

	/**
	 * Drawable keeps its callback weakly, so the callback is held here as well.
	 */
	private final Drawable.Callback viewCallback = new Drawable.Callback()
	{
		@Override
		public void invalidateDrawable(Drawable who)
		{
			view.invalidate();
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when)
		{
			// The drawable gives an absolute uptime but postDelayed takes a delay, so the current
			// uptime is subtracted. A time already past gives a delay of zero or less, and the
			// frame runs on the next loop.
			view.postDelayed(what, when - SystemClock.uptimeMillis());
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what)
		{
			view.removeCallbacks(what);
		}
	};

	public FrameAnimationDrawable(TextView view)
	{
		this.view = view;
		// Without this callback, frame changes would neither be scheduled nor redraw the TextView.
		setCallback(viewCallback);
	}
}
