/*
 * Wraps ViewPager's touch interception so that an IllegalArgumentException thrown during it is
 * printed and treated as no interception.
 */
package com.torvivex.client.image.browse;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager：多点缩放图片时 ViewPager 可能抛出 IllegalArgumentException（pointerIndex
 * out of range），这里吞掉该异常，不拦截这次事件。
 */
public class TorvivexViewPager extends ViewPager {

	public TorvivexViewPager(Context context) {
		super(context);
	}

	public TorvivexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Returning false leaves this event with the child view, such as a zooming image,
			// instead of starting a page swipe.
			return false;
		}
	}
}
