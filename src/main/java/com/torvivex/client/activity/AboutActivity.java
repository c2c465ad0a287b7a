/*
 * Shows the about screen: onCreate fills the title bar and the app version label, then registers
 * the screen with the theme loader, and onDestroy removes that registration so the loader no
 * longer holds this activity.
 */
package com.torvivex.client.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.listener.ThemeSwitchListener;
import com.torvivex.client.theme.ThemeResManager;

public class AboutActivity extends BaseActivity implements ThemeSwitchListener{
	
	private ThemeResManager mThemeResMgr = null;
	
	TextView mTitleText = null;
	View mTitleBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		String packageName = getPackageName();
		String version = null;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					packageName, 0);
			// The version label is the package's versionName followed by a fixed label and number
			// in parentheses; if the package lookup fails, version stays null and is passed to the
			// label as is.
			version = packageInfo.versionName+"(内核"+"2015070609"+")";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		mTitleBar = findViewById(R.id.include1);
		leftBtn = (ImageView)findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		mTitleText = (TextView)findViewById(R.id.title_text);
		mTitleText.setText(R.string.about_us);
		TextView appversion = (TextView) findViewById(R.id.app_version);
		appversion.setText(version);
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		leftBtn.setOnClickListener(this);
		
		mThemeResMgr = ThemeResManager.getInstance(getApplicationContext());
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		// Runs after the plain background set above, so the theme drawable replaces it.
		leftBtn.setBackgroundDrawable(mThemeResMgr.getDrawable(this, "barbut_selector"));
	}
	
	@Override
	public void switchTheme() {
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
	}
}
