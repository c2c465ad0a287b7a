/*
 * Creates a NearByMLView, lets initView build the screen, and calls destroyView on it before the
 * base onDestroy.
 */
package com.torvivex.client.activity;

import android.os.Bundle;

import com.torvivex.client.view.NearByMLView;

public class NearByMLocActivity extends BaseActivity{
	private NearByMLView nearByMLView=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		nearByMLView=new NearByMLView();
		nearByMLView.initView(this);
		
	}
	
	@Override
	protected void onDestroy() {
		
		nearByMLView.destroyView();
		super.onDestroy();
	}
	
	

}
