/*
 * Shows the guide screen through GuideView on create; on destroy the view's myGc runs, the
 * reference is dropped and a garbage collection is requested.
 */
package com.torvivex.client.activity;

import android.os.Bundle;

import com.torvivex.client.config.AppConfig;
import com.torvivex.client.view.GuideView;

public class GuideActivity extends BaseTagActivity{
	
	GuideView guideView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		guideView = new GuideView(this);
		guideView.setView();
		// 清理APK文件
		AppConfig.getInstance().clearAPKFile();
	}
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		guideView.myGc();
		guideView = null;
		System.gc();
	}
}
