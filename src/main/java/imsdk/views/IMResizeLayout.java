/*
 * A RelativeLayout that passes each size change, after the base handling, to one optional
 * listener. Setting a listener replaces the previous one.
 */
package imsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class IMResizeLayout extends RelativeLayout
{
	/**
	 * null, the initial value, means size changes are not reported.
	 */
	private OnResizeListener mListener;

	public IMResizeLayout(Context context)
	{
		super(context);
	}

	public IMResizeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public IMResizeLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public static interface OnResizeListener
	{
		public abstract void OnResize(int w, int h, int oldw, int oldh);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		if (this.mListener != null)
		{
			// The listener receives the same four values, and the old sizes are 0 on the first
			// layout.
			this.mListener.OnResize(w, h, oldw, oldh);
		}
	}

	public void setOnResizeListener(OnResizeListener l)
	{
		this.mListener = l;
	}
}
