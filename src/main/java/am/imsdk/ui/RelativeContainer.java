package am.imsdk.ui;

import app.im.socket.Command.CmdStateListener;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Only the two-argument constructor is public, so the view is meant to be built through layout
 * inflation.
 */
public final class RelativeContainer extends RelativeLayout {

	private RelativeContainer(Context context) {
		super(context);
	}
	
	public RelativeContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private RelativeContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private CmdStateListener callback;
	
	/**
	 * The stored listener is never invoked here; onSizeChanged only forwards to the superclass.
	 */
	private void setCallback(CmdStateListener call) {
		callback = call;
	}
	
	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(w,h,oldw,oldh);
	}
}
