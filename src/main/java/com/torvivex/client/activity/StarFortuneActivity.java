/*
 * Opens the star-sign fortune view for the sign given by the "startId" extra, defaulting to 0, and
 * fills it right after it initialises.
 */
package com.torvivex.client.activity;

import android.os.Bundle;

import com.torvivex.client.view.StarFortuneView;

/**
 * 星座运程
 */
public class StarFortuneActivity extends BaseActivity {
	private StarFortuneView startFortuneView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int selectId = getIntent().getIntExtra("startId", 0);
		startFortuneView = new StarFortuneView();
		startFortuneView.initView(this, selectId);
		startFortuneView.setView();
	}

}
