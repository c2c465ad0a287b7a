/*
 * Hosts a CoverView, built with initView then setView on create; on destroy the view's myGc runs,
 * the reference is dropped and a garbage collection is requested.
 */
package com.torvivex.client.activity;

import android.os.Bundle;

import com.torvivex.client.view.CoverView;

public class CoverActivity extends BaseTagActivity{
	
	private CoverView coverView=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		coverView=new CoverView();
		coverView.initView(this);
		coverView.setView();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		coverView.myGc();
		coverView=null;
		System.gc();
	}
	
}
