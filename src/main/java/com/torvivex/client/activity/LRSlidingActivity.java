/*
 * Lets screens page left and right over mPageSize items using only three views, reused by position
 * modulo three. A subclass sets the size, passes the three views to addChildPager and then calls
 * setCurrentPager; every page selection calls setCurrentPager again, which subclasses override to
 * load data and record the shown view with insertCache.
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

public abstract class LRSlidingActivity extends BaseActivity{
	
	TorvivexViewPager mViewPager = null;
	List<Object> mParamsList = null;
	List<View> mViewList = new ArrayList<View>(3);
	List<BaseView> mBaseViewList = new ArrayList<BaseView>(3);
	MyPagerAdapter mAdapter = null;
	int mPageSize = 0;
	List<Object> cacheList = new ArrayList<Object>(2);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lrsliding_layout);
		mViewPager = (TorvivexViewPager)findViewById(R.id.torvivexViewPager);
	}
	
	public void addChildPager(View page1,View page2,View page3){
		mViewList.add(page1);
		mViewList.add(page2);
		mViewList.add(page3);
		// The pages are attached to the pager here once, so instantiateItem only returns them and
		// destroyItem leaves them in place.
		mViewPager.addView(page1);
		mViewPager.addView(page2);
		mViewPager.addView(page3);
		mViewPager.setAdapter(new MyPagerAdapter());
		mViewPager.setOnPageChangeListener(new PagerChangeListener());
	}
	
	@Override
	public void onClick(View v){
		super.onClick(v);
	}

	@Override 
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected void setCurrentPager(int position){
		mViewPager.setCurrentItem(position);
	}
	
	protected void setPagerSize(int size){
		mPageSize = size;
	}
	
	/**
	 * 最多缓存两个页面，移出缓存的页面清除历史
	 * @param obj
	 */
	protected synchronized void insertCache(Object obj) {
		if (cacheList.size() >= 2) {
			Object removeObj = cacheList.remove(0);
			if (obj != removeObj) {
				clearHistroy(removeObj);
			}
		} else if (cacheList.size() == 1 && obj == cacheList.get(0)) {
			return;
		}
		cacheList.add(obj);
	}
	
	protected abstract void clearHistroy(Object obj);
	
	/**
	 * 适配器
	 */
	class MyPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return mPageSize;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the views themselves, so identity is the match test.
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object){
		}
		
		@Override
		public Object instantiateItem(View container, int position){
			// Position 5 returns the third view (5 % 3 = 2).
			int p = position%3;
			return mViewList.get(p);
		}	
	}
	
	/**
	 * 页面滑动监听
	 */
	class PagerChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int arg0) {
			//请求数据
			setCurrentPager(arg0);
		}
	}
	
}
