/*
 * Shows a deals list for the "id" and "title" extras, leaving all layout work to DealsListView;
 * the list is refreshed with notifyList on every resume, and on destroy the view is torn down, its
 * myGc runs and the reference is cleared.
 */
package com.torvivex.client.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.view.DealsListView;

public class DealsListActivity extends BaseActivity{
	
	DealsListView mDealsListView = null;
	String mTitleStr = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleStr = getIntent().getStringExtra("title");
		String id = getIntent().getStringExtra("id");
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.deals_list_view,null);
		SharedPreUtil.saveReferer(this, "");
		setContentView(view);
		mDealsListView = new DealsListView(this);
		mDealsListView.initView(view,mTitleStr,id);
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
		// Also runs on first start, right after onCreate has built the view.
		mDealsListView.notifyList();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mDealsListView.destroyView();
		mDealsListView.myGc();
		mDealsListView=null;
	}
}
