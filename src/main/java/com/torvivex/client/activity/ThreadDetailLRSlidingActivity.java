/*
 * Base class for detail screens that page through many items using only three views. Subclasses
 * call setPagerSize, fill mBaseViewList and call addChildPager with the three views, then override
 * setCurrentPager to load content and call insertCache. The adapter hands back view position % 3
 * for any page. insertCache keeps the two most recently shown views and asks the subclass to clear
 * a view once it leaves the cache.
 */
package com.torvivex.client.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torvivex.client.image.browse.TorvivexViewPager;
import com.torvivex.client.view.BaseView;

import java.util.ArrayList;
import java.util.List;

public abstract class ThreadDetailLRSlidingActivity extends BaseActivity {

	TorvivexViewPager mViewPager = null;// 滑动界面
	List<Object> mParamsList = null;
	List<View> mViewList = new ArrayList<View>(3);
	List<BaseView> mBaseViewList = new ArrayList<BaseView>(3);
	MyPagerAdapter mAdapter = null;// Pager适配器
	/**
	 * Page count reported by the adapter; the subclasses set it before addChildPager attaches the
	 * adapter.
	 */
	int mPageSize = 0;
	List<Object> cacheList = new ArrayList<Object>(2);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thread_detail_lsliding_layout);
		mViewPager = (TorvivexViewPager) findViewById(R.id.torvivexViewPager);
	}

	public void addChildPager(View view1, View view2, View view3) {
		mViewList.add(view1);
		mViewList.add(view2);
		mViewList.add(view3);
		// The three views are added to the pager here, and destroyItem does nothing, so they stay
		// attached and instantiateItem just hands them back.
		mViewPager.addView(view1);
		mViewPager.addView(view2);
		mViewPager.addView(view3);
		mViewPager.setAdapter(new MyPagerAdapter());
		mViewPager.setOnPageChangeListener(new PagerChangeListener());
	}

	/**
	 * 适配器
	 * 
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPageSize;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the page key, so comparing by identity is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			int p = position % 3;
			return mViewList.get(p);
		}
	}

	/**
	 * 页卡切换监听
	 * 
	 */
	class PagerChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Swipes go through setCurrentPager, so the subclass override loads a swiped-to page the
		 * same way as the first page.
		 */
		public void onPageSelected(int arg0) {
			setCurrentPager(arg0);
		}
	}

	protected void setCurrentPager(int position) {
		mViewPager.setCurrentItem(position);
	}

	protected void setPagerSize(int size) {
		mPageSize = size;
	}

	/**
	 * Worked example: with cache [A, B], inserting C removes A, clears it and gives [B, C];
	 * inserting A instead removes A without clearing it and gives [B, A]. With one entry equal to
	 * the new view, nothing changes.
	 */
	protected synchronized void insertCache(Object objView) {
		if (cacheList.size() >= 2) {
			Object removeObj = cacheList.remove(0);
			if (objView == removeObj) {

			} else {
				clearHistroy(removeObj);
			}
		}else if (cacheList.size() == 1 && objView == cacheList.get(0)) {
			return ;
		}
		cacheList.add(objView);
	}

	protected abstract void clearHistroy(Object objView);

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
