/*
 * Pages left and right through a list of image ids, reusing three inflated detail views for any
 * number of items. onCreate reads the id list, the start position and the option from the intent,
 * sizes the pager, registers the three views and shows the start item. setCurrentPager loads an
 * item into its recycled view and keeps the two most recent views in the parent's cache.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.torvivex.client.view.SquareImgDetailView;

import java.util.List;

/**
 * 新的一楼图片详情
 */
public class SquareImgDetailActivity extends LRSlidingActivity {

	private SquareImgDetailView contentView = null;
	List<String> mIdsList = null;
	List<Integer> mOptionIdList = null;
	int mCurrentPosition = 0;
	int mOptionId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent  intent = getIntent();
		mIdsList = intent.getStringArrayListExtra("ids");
		mOptionIdList = intent.getIntegerArrayListExtra("optionIds");
		mCurrentPosition = intent.getIntExtra("id", 0);
		mOptionId = intent.getIntExtra("optionId", 0);
		// A missing id list gives a pager with zero pages.
		setPagerSize(mIdsList != null ? mIdsList.size() : 0);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View view1 = inflater.inflate(R.layout.square_img_detail, null);
		SquareImgDetailView SquareImgDetailView1 = new SquareImgDetailView(this, view1, mOptionId);
		View view2 = inflater.inflate(R.layout.square_img_detail, null);
		SquareImgDetailView SquareImgDetailView2 = new SquareImgDetailView(this, view2, mOptionId);
		View view3 = inflater.inflate(R.layout.square_img_detail, null);
		SquareImgDetailView SquareImgDetailView3 = new SquareImgDetailView(this, view3, mOptionId);
		mBaseViewList.add(SquareImgDetailView1);
		mBaseViewList.add(SquareImgDetailView2);
		mBaseViewList.add(SquareImgDetailView3);
		
		addChildPager(view1,view2,view3);
		setCurrentPager(mCurrentPosition);
	}

	@Override
	protected void setCurrentPager(int position) {
		// The view is picked by position modulo 3, so positions 0, 3 and 6 share view 0 and
		// position 4 uses view 1.
		SquareImgDetailView detailView = (SquareImgDetailView)mBaseViewList.get(position % 3);
		// A view still in the cache already shows its item and is not reloaded; otherwise its old
		// content is cleared before the new id is set.
		if(!cacheList.contains(detailView)) {
			detailView.clearHistroy();
			detailView.setView(mIdsList.get(position));
		} 
		detailView.setViewClickListener(detailView);
		insertCache(detailView);
		super.setCurrentPager(position);
	}

	/**
	 * The parent calls this when a view drops out of its two-entry cache.
	 */
	@Override
	protected void clearHistroy(Object objView) {
		SquareImgDetailView detailView = (SquareImgDetailView)objView;
		detailView.clearHistroy();
	}	
}
