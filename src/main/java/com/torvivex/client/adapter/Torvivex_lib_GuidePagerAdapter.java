/*
 * Serves a fixed list of ready-made views as ViewPager pages. instantiateItem adds the list's view
 * itself to the container and returns it as the page key, isViewFromObject matches by identity,
 * and destroyItem only removes it from the container, so the same view is added again when its
 * page comes back.
 */
package com.torvivex.client.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 固定页面的 ViewPager 适配器：每页就是列表中的一个 View（引导页、皮肤页、主界面）。
 */
public class Torvivex_lib_GuidePagerAdapter extends PagerAdapter {

	private ArrayList<View> mViews;

	public Torvivex_lib_GuidePagerAdapter(ArrayList<View> views) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
