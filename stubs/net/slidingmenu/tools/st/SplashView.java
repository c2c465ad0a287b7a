/*
 * Stand-in for the Youmi ad SDK (net.slidingmenu.tools.st), not the real SDK. The real view
 * holds the splash ad; this one is a plain empty screen that remembers where to go next.
 */
package net.slidingmenu.tools.st;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 开屏视图（替身）：一个空白的全屏 View，以及开屏结束后要打开的 Activity。
 */
public class SplashView {
	private Class<?> mTarget;
	private View mSplashView;

	public SplashView(Context context, Class<?> target) {
		mTarget = target;
		FrameLayout layout = new FrameLayout(context);
		layout.setBackgroundColor(Color.WHITE);
		mSplashView = layout;
	}

	public View getSplashView() {
		return mSplashView;
	}

	Class<?> getTarget() {
		return mTarget;
	}
}
