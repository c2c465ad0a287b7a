/*
 * A ListView that adds a hidden pull-down header and a paging footer bar. Touch events drive a
 * small state machine (done, pull, release, refreshing) that moves the header by padding.
 * Releasing past the header's height calls the refresh listener, and the host must then call
 * onRefreshComplete to hide the header again. The footer's previous, number and next buttons all
 * pass through one isLoadingMore flag, so a second page request is dropped until onLoadComplete or
 * onLoadError clears it. Swipes of at least 5 pixels can also ask a listener to hide or show a
 * bar, tracked in isShowOrHide.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity.R;

import java.util.Date;

public class ThreadDetailListView extends ListView implements View.OnClickListener,
														AbsListView.OnScrollListener {

	/**
	 * Header states. state starts at DONE and changes only in the touch handler and
	 * onRefreshComplete. A state of REFRESHING or LOADING makes drag and release handling skip the
	 * state machine.
	 */
	private final static int RELEASE_To_REFRESH = 0;
	private final static int PULL_To_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	private final static int LOADING = 4;

	/**
	 * Finger travel is divided by RATIO before it moves the header, so the header follows at a
	 * third of the drag distance.
	 */
	private final static int RATIO = 3;
	/**
	 * Position of the first visible row, updated in onScroll. A pull-down only starts when it is
	 * 0, and a hide request only fires when it is not 0.
	 */
	private int firstItemIndex;
	/**
	 * sY anchors the hide/show swipe and startY anchors the pull-down drag; they are kept apart
	 * because both gestures read the same events.
	 */
	private int sY;
	private int startY;

	private LayoutInflater inflater;

	private LinearLayout headView;

	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/**
	 * Marks that startY holds a valid anchor for the current gesture; it is cleared on up and
	 * cancel.
	 */
	private boolean isRecored;
	/**
	 * Refresh gestures are ignored until setonRefreshListener turns this on.
	 */
	private boolean isRefreshable;

	/**
	 * Measured height of the header; a top padding of minus this value hides the header
	 * completely.
	 */
	private int headContentHeight;
	private int state;
	
	/**
	 * Blocks overlapping page requests to the load listener.
	 */
	private boolean isLoadingMore = false;
	private boolean isShowOrHideable = false;
	/**
	 * True while the bar counts as shown; it picks which swipe direction is watched next.
	 */
	public boolean isShowOrHide = true;
	/**
	 * Set on entering RELEASE_To_REFRESH, so dropping back to PULL_To_REFRESH plays the reverse
	 * arrow animation once.
	 */
	private boolean isBack;

	private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;
    private OnHideOrShowListener hideOrShowListener; 
    private OnSlideToRightListener slideToRightListener;
	private Context mContext;
	
    private View footBarPage;
    private ImageView pageUp;
	private ImageView pageDown;
	private TextView pageNumber;


	public ThreadDetailListView(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	public ThreadDetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);
	}

	private void init(Context context) {
	    this.setCacheColorHint(context.getResources().getColor(   
	            android.R.color.transparent)); 
		inflater = LayoutInflater.from(context);
		headView = (LinearLayout) inflater.inflate(R.layout.pull_down_refresh_head,
				null);
		headView.setBackgroundResource(R.color.thread_detail_row_title_back);

		arrowImageView = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);
		progressBar = (ProgressBar) headView
				.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);

		// The header has no parent yet, so it is measured by hand to learn its height; the
		// negative top padding then pushes it fully above the list.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();

		// Added as a non-selectable header with no data, so a first visible position of 0 means
		// the header row is on screen.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);

		// The arrow flips by 180 degrees when the drag passes the release threshold. fillAfter
		// keeps it flipped after the 250 ms run, and reverseAnimation turns it back in 200 ms.
		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;
		isRefreshable = false;
		
		
		footBarPage = inflater.inflate(R.layout.foot_bar_page, null);
		pageUp = (ImageView) footBarPage.findViewById(R.id.page_up);
		pageDown = (ImageView) footBarPage.findViewById(R.id.page_down);
		pageNumber = (TextView) footBarPage.findViewById(R.id.page_number);
		
		pageUp.setOnClickListener(this);
		pageDown.setOnClickListener(this);
		pageNumber.setOnClickListener(this);
		
		addFooterView(footBarPage);
		
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.page_up:
			onLoadPageUp();
			break;

		case R.id.page_number:
			onLoadPageTo();
			break;
		case R.id.page_down:
			onLoadPageDown();
			break;

		default:
			break;
		}
	
	
	}

	public void setPageNumber(String number,String whole)
	{
		footBarPage.setVisibility(View.VISIBLE);
		// A missing or empty value, or the text "null", for either argument shows a single page
		// with both buttons disabled.
		if ("".equals(whole) || "".equals(number) || "null".equals(whole) ||  "null".equals(number) || number == null || whole == null)
		{
			pageNumber.setText("1/1页");
			
			pageUp.setEnabled(false);
			pageDown.setEnabled(false);
			pageUp.setImageResource(R.drawable.page_left_un);
			pageDown.setImageResource(R.drawable.page_right_un);
			return;
		}

		// Both values must be decimal integers or parseInt throws. The total is raised to at least
		// the current page, so number "7" with whole "5" shows 7/7 and disables next.
		int w = Integer.parseInt(whole);
		int c = Integer.parseInt(number);
		w = Math.max(w, c);
		pageNumber.setText(c+"/"+w+"页");
		if (w == 1) {
			
			
			pageUp.setEnabled(false);
			pageDown.setEnabled(false);
			pageUp.setImageResource(R.drawable.page_left_un);
			pageDown.setImageResource(R.drawable.page_right_un);
		}else {
			// With 3 of 5, both buttons are active. 1 of 5 enables only next, and 5 of 5 enables
			// only previous. A page below 1 matches no branch and leaves the buttons as they were.
			if (c > 1 && c < w) {
				pageUp.setEnabled(true);
				pageDown.setEnabled(true);
				pageUp.setImageResource(R.drawable.page_leftbtn_jump_selector);
				pageDown.setImageResource(R.drawable.page_rightbtn_jump_selector);
			}else {
				if (c == 1) {
					pageUp.setEnabled(false);
					pageDown.setEnabled(true);
					pageUp.setImageResource(R.drawable.page_left_un);
					pageDown.setImageResource(R.drawable.page_rightbtn_jump_selector);
				}else if(c == w){
					pageUp.setEnabled(true);
					pageDown.setEnabled(false);
					pageUp.setImageResource(R.drawable.page_leftbtn_jump_selector);
					pageDown.setImageResource(R.drawable.page_right_un);
				}
			}
		}
	
	}

	public void invisibilyPageNumber() {
		footBarPage.setVisibility(View.GONE);
	}

	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) 
	{
		// Kept for onTouchEvent, which needs to know whether the list is scrolled to its top.
		firstItemIndex = firstVisiableItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {


	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the bar is shown, moving up at least 5 px asks to hide it (type 1), unless the
		// list is at its top. While it is hidden, moving down at least 5 px asks to show it (type
		// 0). sY moves to the current point after each request, so the next request needs a fresh
		// 5 px.
		if (isShowOrHideable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				sY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int tY = (int) event.getY();
				if (isShowOrHide && sY -tY >= 5) {
					
					if (firstItemIndex != 0) {
						sY = tY;
						onHideOrShow(1, false);
					}
					break;
				}else if (!isShowOrHide && tY - sY >= 5) 
				{
					sY = tY;
					onHideOrShow(0, true);
				}
				
				break;
			}
		}
		
		if (isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag may start here, or on the first move event at the top if the list reaches
				// the top during the gesture.
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;

			case MotionEvent.ACTION_UP:

				// Releasing short of the threshold snaps the header back. Releasing past it enters
				// REFRESHING and calls the listener. A refresh already running is left alone.
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						changeHeaderViewByState();

					}

					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onRefresh();

					}
				}

				isRecored = false;
				isBack = false;

				break;

			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();

				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}

				// Example with a 60 px header: a 90 px drag gives 30, below 60, so PULL_To_REFRESH
				// with top padding -30. A 180 px drag gives 60, so RELEASE_To_REFRESH with padding
				// 0. Moving back to or above startY returns to DONE.
				if (state != REFRESHING && isRecored && state != LOADING) {

					if (state == RELEASE_To_REFRESH) {

						// Keeps the list pinned to the header while the header is stretched.
						setSelection(0);

						if (((tempY - startY) / RATIO < headContentHeight)
								&& (tempY - startY) > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();

						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}

					if (state == PULL_To_REFRESH) {

						setSelection(0);

						if ((tempY - startY) / RATIO >= headContentHeight) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}

					}

					// The checks run in sequence, so a state set by an earlier block is acted on
					// again in the same event. For example, DONE becomes PULL_To_REFRESH and then
					// gets its padding set below.
					if (state == DONE) {
						if (tempY - startY > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}

					if (state == PULL_To_REFRESH) {
						headView.setPadding(0, -1 * headContentHeight
								+ (tempY - startY) / RATIO, 0, 0);

					}

					if (state == RELEASE_To_REFRESH) {
						headView.setPadding(0, (tempY - startY) / RATIO
								- headContentHeight, 0, 0);
					}

				}

				break;
				
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture resets the header to DONE and clears the page-load guard.
				onRefreshComplete();
				isRecored = false;
				isBack = false;
				break;
				
			}
		}

		// The event is always passed on, so the list still scrolls while the header is dragged.
		return super.onTouchEvent(event);
	}

	/**
	 * Maps the current state onto the header's views. DONE and REFRESHING also set the padding
	 * that hides or fully shows the header.
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);

			tipsTextview.setText(mContext.getResources().getString(R.string.release_to_loading_page));

			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			if (isBack) {
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnimation);

				tipsTextview.setText(mContext.getResources().getString(R.string.pull_down_load_before_page));
			} else {
				tipsTextview.setText(mContext.getResources().getString(R.string.pull_down_load_before_page));
			}
			break;

		case REFRESHING:

			headView.setPadding(0, 0, 0, 0);

			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText(mContext.getResources().getString(R.string.refresh_ing));
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			break;
		case DONE:
			headView.setPadding(0, -1 * headContentHeight, 0, 0);

			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.arrow);
			tipsTextview.setText(mContext.getResources().getString(R.string.pull_down_load_before_page));
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Setting a listener turns on pull-to-refresh; this class has no call that turns it off again.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	public void setonLoadListener(OnLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	public void setOnHideOrShowListener(OnHideOrShowListener hideOrShowListener) {
		this.hideOrShowListener = hideOrShowListener;
		isShowOrHideable = true;
	}


	public void setOnSlideToRightListener(
			OnSlideToRightListener slideToRightListener) {
		this.slideToRightListener = slideToRightListener;
	}


	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadListener {
		public void onLoadPageDown();
		public void onLoadPageUp();
		public void onLoadPageTo();
	}
	
	public interface OnHideOrShowListener {
		public void onHideOrShowBar(int type);
	}
	
	public interface OnSlideToRightListener {
		public void onSlideToRight();
	}


	/**
	 * The host must call this when its refresh ends; otherwise the header stays in REFRESHING and
	 * further drags are ignored. It also stamps the update time and clears the page-load guard.
	 */
	public void onRefreshComplete() {
		state = DONE;
		isLoadingMore = false;
		lastUpdatedTextView.setText(
				mContext.getResources().getString(R.string.lately_refresh)
				+ new Date().toLocaleString());
		changeHeaderViewByState();
	}
	
	/**
	 * Forwards the request only when no other load is pending. onLoadComplete or onLoadError
	 * clears the flag, while onLoadOver sets it and so blocks all page requests until one of those
	 * is called.
	 */
	public void onLoadPageUp() {
		if (loadListener != null && !isLoadingMore) {
			isLoadingMore = true;
			loadListener.onLoadPageUp();
		}
	}
	
	private void onLoadPageDown() {
		if (loadListener != null && !isLoadingMore) {
			isLoadingMore = true;
			loadListener.onLoadPageDown();
		}
		
	}
	private void onLoadPageTo() {
		if (loadListener != null && !isLoadingMore) {
			isLoadingMore = true;
			loadListener.onLoadPageTo();
		}
	}

	
	public void onLoadComplete() {
		isLoadingMore = false;
	}
	
	public void onLoadOver() {
		isLoadingMore = true;
	}
	
	public void onLoadCancle() {
		
	}
	public void onLoadError() {
		isLoadingMore = false;
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}
	
	/**
	 * The flag is stored only when a listener exists, so without one the swipe keeps asking in the
	 * same direction.
	 */
	public void onHideOrShow(int type,boolean Flag) {
		if (hideOrShowListener != null) {
			isShowOrHide = Flag;
			hideOrShowListener.onHideOrShowBar(type);
		}
	}
	
	private void onSlideToRight() {
		if (slideToRightListener != null) {
			slideToRightListener.onSlideToRight();
		}
	}
	

	/**
	 * Width is measured against a zero-size parent spec. Height is exact when the layout params
	 * give a positive height, and otherwise unbounded so the content decides.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
				0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Takes a BaseAdapter, so it overloads ListView.setAdapter rather than overriding it; only
	 * calls whose argument is typed as BaseAdapter stamp the last-updated time.
	 */
	public void setAdapter(BaseAdapter adapter) {
		lastUpdatedTextView.setText(
				mContext.getResources().getString(R.string.lately_refresh)
				+ new Date().toLocaleString());
		super.setAdapter(adapter);
	}

	/**
	 * True when the first visible position is 0 or 1 and the first child's top is at or below the
	 * list's own top value.
	 */
	private boolean isFirstItemVisible() {
		if (this.getFirstVisiblePosition() <= 1) {
			final View firstVisibleChild = this.getChildAt(0);
			if (firstVisibleChild != null) {
				return firstVisibleChild.getTop() >= this.getTop();
			}
		}
		return false;
	}

}
