/*
 * Pages through deals whose ids arrive in the "ids" extra, starting at the "position" extra; the
 * page count equals the id count, or zero when the list is absent. Three inflated DealsContentView
 * pages are reused by position modulo three, and each page change goes through setCurrentPager,
 * which clears and fetches data only for a view not already in the two-entry cache.
 */
package com.torvivex.client.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.torvivex.client.view.DealsContentView;

import java.util.ArrayList;

public class DealsContentActivity extends LRSlidingActivity{
	
	DealsContentView mView = null;
	int mCurrentPosition = 0;
	ArrayList<String> mIdsList = new ArrayList<String>();
	ArrayList<String> mTitlesList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIdsList = getIntent().getStringArrayListExtra("ids");
		mTitlesList = getIntent().getStringArrayListExtra("titles");
		mCurrentPosition = getIntent().getIntExtra("position", 0);
		setPagerSize(mIdsList!=null?mIdsList.size():0);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v1 = inflater.inflate(R.layout.deals_content_view, null);
		DealsContentView view1 = new DealsContentView(this, v1);
		View v2 = inflater.inflate(R.layout.deals_content_view, null);
		DealsContentView view2 = new DealsContentView(this, v2);
		View v3 = inflater.inflate(R.layout.deals_content_view, null);
		DealsContentView view3 = new DealsContentView(this, v3);
		mBaseViewList.add(view1);
		mBaseViewList.add(view2);
		mBaseViewList.add(view3);
		addChildPager(v1,v2,v3);
		// Must follow addChildPager, since it reads mBaseViewList and moves the pager whose
		// adapter is set up there.
		setCurrentPager(mCurrentPosition);
	}
	
	@Override 
	protected void setCurrentPager(int position){
		//请求数据，并插入缓存
		DealsContentView mView = (DealsContentView)mBaseViewList.get(position%3);
		if(!cacheList.contains(mView)){
			mView.clearHistroy();
			mView.requestData(mIdsList.get(position));
		}
		mView.setViewClickListener(mView);
		insertCache(mView);
		super.setCurrentPager(position);
	}
	
	@Override
	public void onClick(View v){
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void clearHistroy(Object obj) {
		DealsContentView mView = (DealsContentView)obj;
		mView.clearHistroy();
	}

}
