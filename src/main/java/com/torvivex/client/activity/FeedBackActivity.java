/*
 * Builds a FeedBackView bound to this activity on create and lets it set up the screen through
 * initView.
 */
package com.torvivex.client.activity;

import android.os.Bundle;

import com.torvivex.client.view.FeedBackView;

public class FeedBackActivity extends BaseActivity {
	
	private FeedBackView fbView=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fbView=new FeedBackView(this);
		fbView.initView();
	}
}
