/*
 * Vertical LinearLayout that puts a pull-to-refresh header above its content, hidden by a negative
 * top margin equal to the header height. onInterceptTouchEvent takes over a gesture only when the
 * finger has moved down more than the touch slop while the first non-header child cannot scroll
 * further up. onTouchEvent then turns the drag into a header margin at half the finger distance
 * and switches between PULL_To_REFRESH and RELEASE_To_REFRESH. Releasing past the full header
 * height enters REFRESHING, holds the header open and calls the listener; touches pass through
 * until finishRefresh hides the header. Nothing happens until setPullDownElastic is called.
 */
package com.torvivex.client.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.torvivex.client.activity.R;

/**
 * 下拉刷新容器：在 XML 中包住一个可滚动的内容（如 ScrollView），内容滚到顶部后继续下拉，
 * 头部（IPullDownElastic）从上方拉出；拉过头部高度后松开即刷新，刷新完调用 finishRefresh 收起头部。
 */
public class PullDownScrollView extends LinearLayout {

	/** 下拉刷新的回调 */
	public interface RefreshListener {
		void onRefresh(PullDownScrollView view);
	}

	/** 手指移动距离与头部拉出距离之比 */
	private static final float PULL_RATIO = 2.0f;
	/** 头部量不出高度时用的高度（dp） */
	private static final int DEFAULT_HEAD_HEIGHT_DP = 60;

	private RefreshListener mRefreshListener = null;
	private IPullDownElastic mElastic = null;
	private View mHeadView = null;
	private int mHeadHeight = 0;
	/**
	 * Holds one of IPullDownElastic's DONE, PULL_To_REFRESH, RELEASE_To_REFRESH or REFRESHING.
	 */
	private int mState = IPullDownElastic.DONE;
	/**
	 * Y position at ACTION_DOWN, used as the starting point for the pull distance.
	 */
	private float mStartY = 0;
	private boolean mIsPulling = false;
	private int mTouchSlop;

	public PullDownScrollView(Context context) {
		super(context);
		init(context);
	}

	public PullDownScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		// Smallest move the system treats as a scroll rather than a tap. Downward moves shorter
		// than this never start a pull.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * 设置头部，加在最上面并向上藏起
	 */
	public void setPullDownElastic(IPullDownElastic elastic) {
		if (mHeadView != null) {
			// The old header is removed first, so there is only ever one header child at index 0.
			removeView(mHeadView);
		}
		mElastic = elastic;
		mHeadView = elastic.getElasticLayout();
		mHeadHeight = elastic.getElasticHeight();
		if (mHeadHeight <= 0) {
			// For example, on a screen with density 2.0 the fallback is 60 × 2.0 = 120 px.
			mHeadHeight = (int) (DEFAULT_HEAD_HEIGHT_DP * getResources().getDisplayMetrics().density);
		}
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeadHeight);
		// A negative margin equal to the height places the header fully above the visible area.
		lp.topMargin = -mHeadHeight;
		addView(mHeadView, 0, lp);
		mState = IPullDownElastic.DONE;
		mElastic.changeElasticState(mState, false);
	}

	/**
	 * 刷新结束：收起头部并显示最近更新时间
	 */
	public void finishRefresh(String lastUpdate) {
		if (mElastic == null) {
			return;
		}
		mState = IPullDownElastic.DONE;
		mIsPulling = false;
		setHeadMargin(-mHeadHeight);
		// lastUpdate is put into the last_update_at string resource before the state is reset.
		mElastic.setLastUpdateText(getContext().getString(R.string.last_update_at, lastUpdate));
		mElastic.changeElasticState(mState, false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, touches go to the children unchanged, so the content scrolls normally
		// and no new pull can start.
		if (mElastic == null || mState == IPullDownElastic.REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mIsPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// 内容已在顶部还往下拉，才由本容器接手
			if (ev.getY() - mStartY > mTouchSlop && isContentAtTop()) {
				mIsPulling = true;
				// Returning true takes the gesture from the child. Later MOVE events arrive in
				// onTouchEvent with mStartY still at the DOWN position, so the slop already
				// travelled counts toward the pull.
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mElastic == null || mState == IPullDownElastic.REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			// Reached when no child took the DOWN event. A pull starts only if the content is
			// already at the top.
			mIsPulling = isContentAtTop();
			// Returning true claims the rest of the gesture.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsPulling) {
				return true;
			}
			float dy = ev.getY() - mStartY;
			// With mHeadHeight 120, a 100 px drag gives 100 / 2 − 120 = −70, so the header is
			// still partly hidden. A 240 px drag gives a margin of 0, which means
			// RELEASE_To_REFRESH. Upward drags are clamped to 0 and give −120.
			int margin = (int) (Math.max(0, dy) / PULL_RATIO) - mHeadHeight;
			setHeadMargin(margin);
			int state = margin >= 0 ? IPullDownElastic.RELEASE_To_REFRESH
					: IPullDownElastic.PULL_To_REFRESH;
			// changeElasticState runs only when the state changes, so the arrow animation is not
			// restarted on every move.
			if (state != mState) {
				mState = state;
				mElastic.changeElasticState(state, true);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL is handled like UP, so a cancelled gesture past the threshold still starts a
			// refresh.
			if (mIsPulling) {
				mIsPulling = false;
				if (mState == IPullDownElastic.RELEASE_To_REFRESH) {
					// 松开刷新：头部停在完全拉出的位置，直到 finishRefresh
					mState = IPullDownElastic.REFRESHING;
					setHeadMargin(0);
					mElastic.changeElasticState(mState, false);
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh(this);
					}
				} else {
					mState = IPullDownElastic.DONE;
					setHeadMargin(-mHeadHeight);
					mElastic.changeElasticState(mState, false);
				}
			}
			return true;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 头部下面的内容是否已滚到顶部
	 */
	private boolean isContentAtTop() {
		// Only the first non-header child is checked. With no such child, the content counts as
		// being at the top.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mHeadView) {
				return !child.canScrollVertically(-1);
			}
		}
		return true;
	}

	/**
	 * Reached only after setPullDownElastic, because mHeadView is null before that.
	 */
	private void setHeadMargin(int margin) {
		LayoutParams lp = (LayoutParams) mHeadView.getLayoutParams();
		lp.topMargin = margin;
		mHeadView.setLayoutParams(lp);
	}
}
