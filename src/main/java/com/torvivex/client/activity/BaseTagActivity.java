/*
 * Base for full-screen screens: onCreate removes the title bar and sets the fullscreen flag, both
 * before subclasses call setContentView.
 */
package com.torvivex.client.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * 全屏界面基类（引导页、封面）：无标题栏、全屏。
 */
public class BaseTagActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
