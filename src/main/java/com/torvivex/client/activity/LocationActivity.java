/*
 * Hosts a LocationView created and set up on create; on destroy the view's destroyView runs before
 * the activity's own teardown in super.onDestroy.
 */
package com.torvivex.client.activity;

import android.os.Bundle;

import com.torvivex.client.view.LocationView;

public class LocationActivity extends BaseActivity {
	
	private LocationView locationView=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locationView=new LocationView();
		locationView.initView(this);
	}
	
	@Override
	protected void onDestroy() {
		locationView.destroyView();
		super.onDestroy();
	}
	
}
