/*
 * Extends ListView with a hidden header that is revealed by pulling down at the top, and a footer
 * that asks for the next page. onTouchEvent moves the header through the pull, release and
 * refreshing states by padding it into view. On release it calls the refresh listener, and the
 * owner ends the refresh with onRefreshComplete. A footer tap or stopping at the bottom starts a
 * load, but only from the idle or error footer state and never during a refresh. Pulling is
 * ignored while a page load runs.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、底部加载更多的列表（同 ThreadDetailListView 的下拉头，底部是"加载更多"而不是翻页栏）。
 * 加载更多：点底部或滑到底部时调用 OnLoadListener.onLoad，结果由 onLoadComplete（还有下一页）、
 * onLoadOver（没有更多）、onLoadError（失败，可点击重试）、onLoadCancle（隐藏底部）告知。
 */
public class PullToRefreshPostsListView extends ListView implements AbsListView.OnScrollListener,
		View.OnClickListener {

	/**
	 * Header states. DONE means the header is hidden and idle.
	 */
	private final static int RELEASE_TO_REFRESH = 0;
	private final static int PULL_TO_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;

	/** 下拉距离与头部露出距离之比 */
	private final static int RATIO = 3;

	/** 底部状态：可加载、加载中、没有更多、失败、隐藏 */
	private final static int LOAD_IDLE = 0;
	private final static int LOAD_LOADING = 1;
	private final static int LOAD_OVER = 2;
	private final static int LOAD_ERROR = 3;
	private final static int LOAD_CANCEL = 4;

	private LinearLayout headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	/**
	 * Measured once in init. It serves both as the hidden offset and as the release threshold.
	 */
	private int headContentHeight;

	private View footView;
	private ProgressBar footProgress;
	private TextView footText;

	private int state = DONE;
	/**
	 * Starts cancelled, so the footer stays hidden until a result method sets another state.
	 */
	private int loadState = LOAD_CANCEL;
	private boolean isRefreshable = false;
	/**
	 * True while startY holds the drag origin. Cleared on every up or cancel.
	 */
	private boolean isRecored = false;
	private int startY;
	private int firstItemIndex;
	private int lastVisibleIndex;

	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;

	public PullToRefreshPostsListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshPostsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = (LinearLayout) inflater.inflate(R.layout.pull_down_refresh_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		// 头部先藏在列表顶部之上
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		// Added as not selectable, so taps on it are not treated as item clicks.
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.list_load_more_foot, null);
		footProgress = (ProgressBar) footView.findViewById(R.id.list_load_more_pb);
		footText = (TextView) footView.findViewById(R.id.list_load_more_tv);
		footView.setOnClickListener(this);
		addFooterView(footView, null, false);
		// Applies the initial LOAD_CANCEL state, which hides the footer.
		changeFootViewByState();

		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// Pulling works only after a refresh listener has been set.
		isRefreshable = true;
	}

	public void setonLoadListener(OnLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadListener {
		public void onLoad();
	}

	public interface OnHideOrShowListener {
		public void onHideOrShowBar(int type);
	}

	@Override
	public void onClick(View v) {
		if (v == footView) {
			onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		// Counts the header and footer, as getCount does. Example: with 10 items, getCount is 12,
		// so a load needs the footer at index 11 to be visible.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 手指滑到底部停下时加载下一页
		if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex >= getCount() - 1 && loadState == LOAD_IDLE) {
			onLoad();
		}
	}

	/**
	 * 可加载或上次失败时开始加载下一页
	 */
	private void onLoad() {
		// LOADING blocks repeat loads until onLoadComplete, onLoadOver, onLoadError or
		// onLoadCancle is called.
		if (loadListener != null && (loadState == LOAD_IDLE || loadState == LOAD_ERROR) && state != REFRESHING) {
			loadState = LOAD_LOADING;
			changeFootViewByState();
			loadListener.onLoad();
		}
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// During a page load the pull is not tracked, but super still scrolls the list.
		if (isRefreshable && loadState != LOAD_LOADING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// A drag that starts mid-list begins tracking once the list reaches the top, using
				// the current point as its origin.
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecored) {
					// Example: a 300 px drag gives pull 100. With headContentHeight 80 that passes
					// the threshold, so the state becomes RELEASE_TO_REFRESH and the padding is
					// 20.
					int pull = (tempY - startY) / RATIO;
					// Dragging up or back to the origin hides the header again.
					if (tempY - startY <= 0) {
						state = DONE;
					} else if (pull >= headContentHeight) {
						state = RELEASE_TO_REFRESH;
					} else {
						state = PULL_TO_REFRESH;
					}
					if (state != DONE) {
						// Keeps the list pinned to the top while the header is pulled.
						setSelection(0);
						headView.setPadding(0, pull - headContentHeight, 0, 0);
					}
					changeHeaderViewByState();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
					state = REFRESHING;
					changeHeaderViewByState();
					onRefresh();
				} else if (state == RELEASE_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				}
				isRecored = false;
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.list_refresh_release);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.list_refresh_pull);
			break;
		case REFRESHING:
			// Zero padding shows the header at its natural height while refreshing.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText(R.string.list_refreshing);
			break;
		case DONE:
		default:
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.list_refresh_pull);
			break;
		}
	}

	private void changeFootViewByState() {
		footView.setVisibility(loadState == LOAD_CANCEL ? View.GONE : View.VISIBLE);
		footProgress.setVisibility(loadState == LOAD_LOADING ? View.VISIBLE : View.GONE);
		switch (loadState) {
		case LOAD_LOADING:
			footText.setText(R.string.list_loading_more);
			break;
		case LOAD_OVER:
			footText.setText(R.string.list_load_over);
			break;
		case LOAD_ERROR:
			footText.setText(R.string.list_load_error);
			break;
		default:
			footText.setText(R.string.list_load_more);
			break;
		}
	}

	/**
	 * 刷新结束
	 */
	public void onRefreshComplete() {
		// Until the owner calls this after onRefresh, the state stays REFRESHING and page loads
		// are refused.
		state = DONE;
		lastUpdatedTextView.setText(getContext().getString(R.string.list_last_refresh)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
		changeHeaderViewByState();
	}

	/** 本页加载完成，还有下一页 */
	public void onLoadComplete() {
		loadState = LOAD_IDLE;
		changeFootViewByState();
	}

	/** 已是最后一页 */
	public void onLoadOver() {
		loadState = LOAD_OVER;
		changeFootViewByState();
	}

	/** 不显示加载更多（如切换分类时） */
	public void onLoadCancle() {
		loadState = LOAD_CANCEL;
		changeFootViewByState();
	}

	/** 加载失败，点击底部重试 */
	public void onLoadError() {
		loadState = LOAD_ERROR;
		changeFootViewByState();
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// 宽度不限，文字不会因宽度为 0 而逐字折行，量出的是一行的自然高度
		int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// A fixed layout height is measured exactly. Match-parent or wrap-content heights fall
		// back to unspecified.
		int childHeightSpec = p.height > 0 ? MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(childWidthSpec, childHeightSpec);
	}
}
