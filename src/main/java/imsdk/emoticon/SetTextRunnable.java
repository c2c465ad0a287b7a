/*
 * Sets plain text that has no matched emoticon codes, posted by setAnimatedText, then puts an
 * EditText's cursor back at the saved selection.
 */
package imsdk.emoticon;

import android.widget.EditText;
import android.widget.TextView;

final class SetTextRunnable implements Runnable
{
	SetTextRunnable(EmoticonSpanner spanner, TextView view, String text, int selection)
	{
		this.view = view;
		this.text = text;
		this.selection = selection;
	}

	private final TextView view;
	private final String text;
	private final int selection;

	public final void run()
	{
		view.setText(this.text);
		
		if (view instanceof EditText)
		{
			((EditText)view).setSelection(this.selection);
		}
	}
}
