/*
 * Gallery that advances itself. Attaching to a window starts a Tm timer running TTask, and
 * detaching or destroy cancels the timer and drops pending handler work. The timer field also
 * serves as the running flag, and both methods synchronize on the view, so a start and a stop
 * cannot interleave.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Gallery;

import com.torvivex.client.task.TTask;
import com.torvivex.client.util.Tm;

/**
 * 自动轮播的 Gallery：显示在窗口上后每隔 PERIOD 毫秒由 TTask 切到下一项，destroy 后停止。
 */
public class AutoScrollGallery extends Gallery {
	/** 第一次切换前的等待 */
	private static final long DELAY = 5000;
	/** 切换间隔 */
	private static final long PERIOD = 5000;

	private Tm timer = null;
	private Handler mHandler = new Handler();

	public AutoScrollGallery(Context context) {
		super(context);
	}

	public AutoScrollGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startScroll();
	}

	@Override
	protected void onDetachedFromWindow() {
		destroy();
		super.onDetachedFromWindow();
	}

	/**
	 * 开始轮播（已在轮播时不重复开始）
	 */
	private synchronized void startScroll() {
		if (timer != null) {
			return;
		}
		timer = new Tm();
		timer.schedule(new TTask(getContext(), mHandler, this, timer, DELAY, PERIOD), DELAY, PERIOD);
	}

	/**
	 * 停止轮播，释放定时器
	 */
	public synchronized void destroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Messages already queued on mHandler are removed, so none of them runs after stopping.
		mHandler.removeCallbacksAndMessages(null);
	}
}
