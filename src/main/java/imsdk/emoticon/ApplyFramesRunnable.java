/*
 * Runs on the handler's thread to swap the animated spannable into the view, restore an EditText's
 * cursor and start every frame animation.
 */
package imsdk.emoticon;

import android.text.SpannableString;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

final class ApplyFramesRunnable implements Runnable
{
	ApplyFramesRunnable(AnimationRunnable animation, TextView view, String text, SpannableString spannable,
			int selection, List frames)
	{
		this.view = view;
		this.text = text;
		this.spannable = spannable;
		this.selection = selection;
		this.frames = frames;
	}
	
	private final TextView view;
	private final String text;
	private final SpannableString spannable;
	private final int selection;

	private final List frames;

	public final void run()
	{
		// The text may have changed during the 50 ms delay; if so, nothing is applied or started.
		if (view.getText().toString().equals(text))
		{
			view.setText(spannable);
			
			if (view instanceof EditText)
			{
				((EditText)view).setSelection(selection);
			}
			for (int i = 0; i < frames.size(); i++)
			{
				((FrameAnimationDrawable)frames.get(i)).start();
			}
		}
	}
}
