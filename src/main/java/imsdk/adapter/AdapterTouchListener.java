/*
 * Forwards each touch-down on a view to the adapter's chat-view touch listener, if one is set, and
 * returns false so the view still handles the touch.
 */
package imsdk.adapter;

import android.view.MotionEvent;
import android.view.View;

final class AdapterTouchListener implements View.OnTouchListener
{
	AdapterTouchListener(PhotoBaseAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		if ((event.getAction() == MotionEvent.ACTION_DOWN)
			&& (adapter.clickListener != null))
		{
			adapter.clickListener.onChatViewTouch(view);
		}

		return false;
	}

	private PhotoBaseAdapter adapter;
}
