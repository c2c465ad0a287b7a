/*
 * Opens the configured web URL in a WebView with JavaScript, zoom and a custom user agent, after
 * clearing cookies and the WebView cache so the page starts without earlier session data. A
 * progress bar shows when a page starts or a link is followed and hides when the page finishes.
 * Back moves through WebView history instead of leaving, and the title-bar button finishes the
 * activity. The theme listener added in onCreate is removed in onDestroy.
 */
package com.torvivex.client.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.listener.ThemeSwitchListener;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.theme.ThemeResManager;
import com.torvivex.client.util.CommonUtil;

public class TorvivexWebActivity extends BaseActivity implements
		View.OnClickListener, ThemeSwitchListener {

	private WebView torvivexWeb;
	private ProgressBar progressBar;
	private View mTitleBar = null;
	private ThemeResManager mThemeResMgr = null;

	TextView webLeftBtn = null;
	TextView mTitle = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.torvivex_web_activity);
		CookieManager cookieM = CookieManager.getInstance();
        // CookieManager is shared by the whole process, so this clears cookies for every WebView
        // in the app, not just this one.
        cookieM.removeAllCookie();
		String webUrl = TorvivexConfig.getWebUrl();

		webLeftBtn = (TextView) findViewById(R.id.web_btn_left);
		webLeftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		webLeftBtn.setOnClickListener(this);

		mTitleBar = findViewById(R.id.title_bar);
		mTitle = (TextView) findViewById(R.id.web_name);

		progressBar = (ProgressBar) findViewById(R.id.web_title_bar_progressBar);
		progressBar.setVisibility(View.VISIBLE);

		torvivexWeb = (WebView) findViewById(R.id.torvivex_web);
		torvivexWeb.getSettings().setJavaScriptEnabled(true);
		
		torvivexWeb.getSettings().setUserAgentString(CommonUtil.getDefaultWebViewUserAgent());

		torvivexWeb.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		torvivexWeb.setHorizontalScrollBarEnabled(false);
		torvivexWeb.getSettings().setSupportZoom(true);
		torvivexWeb.getSettings().setBuiltInZoomControls(true);
		// Sets the first displayed scale to 100 percent.
		torvivexWeb.setInitialScale(100);
		torvivexWeb.setHorizontalScrollbarOverlay(true);
		
		torvivexWeb.clearCache(true);
		
		torvivexWeb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

			}
		});

		torvivexWeb.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				progressBar.setVisibility(View.VISIBLE);
				// Passing on the base result lets the WebView load the link itself, and the
				// progress bar is shown before the new page starts.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

		});
		
		torvivexWeb.loadUrl(webUrl);

		mThemeResMgr = ThemeResManager.getInstance(getApplicationContext());
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		switchTheme();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isDone = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back is consumed even with no history, when goBack does nothing, so leaving from the
			// first page takes the title-bar button.
			torvivexWeb.goBack();
		} else {
			isDone = super.onKeyDown(keyCode, event);
		}
		return isDone;

	}

	@Override
	public void onClick(View v) {

		// super.onClick is not called here, so base click handling does not run for views on this
		// screen.
		switch (v.getId()) {

		case R.id.web_btn_left:
			this.finish();

			break;
		}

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
