/*
 * Builds the guide pager on the activity: one page per entry in PAGE_TEXTS with the matching
 * background colour, and one indicator dot per page. A page-change listener lights the dot of the
 * selected page. Only the last page shows the start button, which opens MainActivity and finishes
 * the activity. setView must be called before anything else, and myGc releases the views.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvivex.client.activity.MainActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.adapter.Torvivex_lib_GuidePagerAdapter;
import com.torvivex.client.image.browse.TorvivexViewPager;

import java.util.ArrayList;

/**
 * 首次进入的引导页：左右滑动的几页说明，最后一页的按钮进入主界面并关闭引导页。
 */
public class GuideView implements OnClickListener {
	/** 每页的文字 */
	private static final int[] PAGE_TEXTS = { R.string.guide_page_1, R.string.guide_page_2,
			R.string.guide_page_3 };
	/** 每页的背景色 */
	private static final int[] PAGE_COLORS = { R.color.guide_bg_1, R.color.guide_bg_2,
			R.color.guide_bg_3 };

	private Activity mActivity = null;
	private TorvivexViewPager mViewPager = null;
	private ArrayList<View> mPageViews = null;
	private ImageView[] mDots = null;

	public GuideView(Context context) {
		// The context must be an Activity, or this cast throws.
		mActivity = (Activity) context;
	}

	public void setView() {
		mActivity.setContentView(R.layout.guide_view);
		mViewPager = (TorvivexViewPager) mActivity.findViewById(R.id.guide_pager);
		LinearLayout dotLayout = (LinearLayout) mActivity.findViewById(R.id.guide_dots);
		LayoutInflater inflater = LayoutInflater.from(mActivity);

		// PAGE_COLORS is read with the same index as PAGE_TEXTS, so both arrays must have the same
		// length.
		mPageViews = new ArrayList<View>(PAGE_TEXTS.length);
		mDots = new ImageView[PAGE_TEXTS.length];
		for (int i = 0; i < PAGE_TEXTS.length; i++) {
			// The pager is given as parent only for layout parameters; the page is not attached
			// here but goes into the list handed to the adapter.
			View page = inflater.inflate(R.layout.guide_page_item, mViewPager, false);
			page.setBackgroundResource(PAGE_COLORS[i]);
			((TextView) page.findViewById(R.id.guide_text)).setText(PAGE_TEXTS[i]);
			// With three pages this is index 2, the only page whose button is made visible.
			if (i == PAGE_TEXTS.length - 1) {
				// 最后一页：进入主界面
				Button start = (Button) page.findViewById(R.id.guide_start_btn);
				start.setVisibility(View.VISIBLE);
				start.setOnClickListener(this);
			}
			mPageViews.add(page);

			// Unlike the pages, each dot is attached to the dot layout at once.
			ImageView dot = (ImageView) inflater.inflate(R.layout.guide_dot, dotLayout, false);
			dotLayout.addView(dot);
			mDots[i] = dot;
		}

		mViewPager.setAdapter(new Torvivex_lib_GuidePagerAdapter(mPageViews));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
		mViewPager.setCurrentItem(0);
		// The first dot is lit directly instead of relying on a page-change callback for the
		// starting page.
		selectDot(0);
	}

	private void selectDot(int position) {
		// Exactly one dot uses the selected image; for position 1 of three, dots 0 and 2 use the
		// normal image.
		for (int i = 0; i < mDots.length; i++) {
			mDots[i].setImageResource(i == position ? R.drawable.guide_dot_selected
					: R.drawable.guide_dot_normal);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_start_btn:
			mActivity.startActivity(new Intent(mActivity, MainActivity.class));
			// Finishing the activity keeps the back button from returning to the guide.
			mActivity.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Each step is guarded by a null check, so calling this before setView or twice does not
	 * throw.
	 */
	public void myGc() {
		if (mViewPager != null) {
			mViewPager.removeAllViews();
			mViewPager = null;
		}
		if (mPageViews != null) {
			mPageViews.clear();
			mPageViews = null;
		}
		mDots = null;
	}
}
