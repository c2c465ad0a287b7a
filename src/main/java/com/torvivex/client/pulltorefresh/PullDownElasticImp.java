/*
 * Header view for pull-to-refresh, driven by PullDownScrollView through the IPullDownElastic
 * interface. The constructor inflates the layout and measures its own height without limits, which
 * tells the container how far the user must pull. It also prepares two arrow rotations that hold
 * their end angle. changeElasticState maps each state to the visibility of the arrow, progress bar
 * and last-update text, plus a tip string. It records the state so the arrow turns back down only
 * when leaving RELEASE_To_REFRESH.
 */
package com.torvivex.client.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity.R;

/**
 * 下拉刷新的头部：箭头、进度条、提示文字和最近更新时间（布局 pull_down_refresh_head）。
 */
public class PullDownElasticImp implements IPullDownElastic {
	private Context mContext;
	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private int headContentHeight;

	/** 箭头转向上（松开刷新）和转回向下（继续下拉）的动画 */
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	/** 上一个状态，从“松开刷新”退回“下拉刷新”时箭头才转回去 */
	private int lastState = DONE;

	public PullDownElasticImp(Context context) {
		mContext = context;
		// Inflated with a null parent, so the root's XML layout params are dropped and the
		// container supplies its own.
		headView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.pull_down_refresh_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		tipsTextview.setText(R.string.pull_down_to_refresh);

		// 量出头部高度，下拉到这个高度时松开即刷新
		headView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// An UNSPECIFIED measure gives the layout's preferred height. If this comes out as 0,
		// PullDownScrollView falls back to a default height.
		headContentHeight = headView.getMeasuredHeight();

		// Rotates about the arrow's centre from 0 to -180 degrees in 250 ms. fillAfter keeps it
		// pointing up after the animation ends instead of snapping back.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		// Turns from -180 back to 0 in 200 ms, again keeping the final angle.
		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
	}

	@Override
	public void startAnimation(Animation mAnimation) {
		arrowImageView.startAnimation(mAnimation);
	}

	@Override
	public void clearAnimation() {
		arrowImageView.clearAnimation();
	}

	@Override
	public int getElasticHeight() {
		return headContentHeight;
	}

	/**
	 * 按状态设置箭头、进度条和提示文字
	 */
	@Override
	public void changeElasticState(int state, boolean ishowAniamtion) {
		switch (state) {
		case RELEASE_To_REFRESH:
			showArrow(View.VISIBLE);
			showProgressBar(View.GONE);
			showLastUpdate(View.VISIBLE);
			// Clearing drops any earlier rotation, including one held by fillAfter, before the
			// up-turn starts from the arrow's plain orientation.
			clearAnimation();
			if (ishowAniamtion) {
				startAnimation(animation);
			}
			setTips(mContext.getString(R.string.release_to_refresh));
			break;
		case PULL_To_REFRESH:
			showArrow(View.VISIBLE);
			showProgressBar(View.GONE);
			showLastUpdate(View.VISIBLE);
			clearAnimation();
			// Without the lastState check, moving from DONE to PULL_To_REFRESH would spin the
			// arrow from up to down even though it already points down.
			if (ishowAniamtion && lastState == RELEASE_To_REFRESH) {
				startAnimation(reverseAnimation);
			}
			setTips(mContext.getString(R.string.pull_down_to_refresh));
			break;
		// The arrow is hidden and the progress bar shown; no animation runs while refreshing.
		case REFRESHING:
			clearAnimation();
			showArrow(View.GONE);
			showProgressBar(View.VISIBLE);
			showLastUpdate(View.VISIBLE);
			setTips(mContext.getString(R.string.refreshing_now));
			break;
		// DONE leaves the last-update text's visibility as the previous state set it.
		case DONE:
			clearAnimation();
			showArrow(View.VISIBLE);
			showProgressBar(View.GONE);
			setTips(mContext.getString(R.string.pull_down_to_refresh));
			break;
		default:
			break;
		}
		// Recorded for every state, including values the switch ignores, so the next reverse-turn
		// check sees the true previous state.
		lastState = state;
	}

	@Override
	public void showProgressBar(int progressbarVisibility) {
		progressBar.setVisibility(progressbarVisibility);
	}

	@Override
	public void showArrow(int arrowVisibility) {
		arrowImageView.setVisibility(arrowVisibility);
	}

	@Override
	public void setTips(String msg) {
		tipsTextview.setText(msg);
	}

	@Override
	public void showLastUpdate(int lastUpdateVisibility) {
		lastUpdatedTextView.setVisibility(lastUpdateVisibility);
	}

	@Override
	public void setLastUpdateText(String format) {
		lastUpdatedTextView.setText(format);
	}

	@Override
	public View getElasticLayout() {
		return headView;
	}
}
