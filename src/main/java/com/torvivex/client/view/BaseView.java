/*
 * Base for page views that are plain objects rather than View subclasses. initView stores the
 * context as an Activity together with the theme manager, and subclasses assign the protected
 * title-bar and loading fields themselves. The loading helpers switch one layout between a
 * non-clickable progress state and a clickable retry state, and do nothing when a subclass has no
 * load_layout. The navigation helpers start the login screen or finish the activity, each with a
 * matching slide animation.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity.BaseActivity;
import com.torvivex.client.activity.LoginActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.listener.ThemeSwitchListener;
import com.torvivex.client.theme.ThemeResManager;

/**
 * 页面视图基类：保存所在的 Activity，提供标题栏、加载提示（load_layout）、提示信息、登录跳转和切换动画。
 * 子类在 initView 中先调用 super.initView(context)，再查找自己的视图。
 */
public class BaseView implements OnClickListener, ThemeSwitchListener {
	protected Context mContext = null;
	protected Activity mActivity = null;
	protected ThemeResManager mThemeResMgr = null;

	protected View titleBar = null;
	protected ImageView leftBtn = null;
	protected TextView title = null;
	protected LinearLayout topView = null;
	/** 加载提示：加载中显示进度，失败时点击重试 */
	protected LinearLayout load_layout = null;
	protected ProgressBar load_pb = null;
	protected TextView load_tv = null;
	/** 未登录提示，点击去登录 */
	protected TextView login_hint = null;

	public void initView(Context context) {
		mContext = context;
		// Throws ClassCastException if the context is not an Activity; the navigation and
		// toast-free helpers all rely on mActivity.
		mActivity = (Activity) context;
		mThemeResMgr = ThemeResManager.getInstance(context);
	}

	/**
	 * 标题栏左侧按钮返回
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			onBackPressed();
		}
	}

	/**
	 * 换肤后重新取标题栏左侧按钮的图片
	 */
	@Override
	public void switchTheme() {
		if (leftBtn != null && mThemeResMgr != null) {
			// Does nothing until a subclass assigns leftBtn; the drawable is looked up by name in
			// the current theme.
			leftBtn.setBackgroundDrawable(mThemeResMgr.getDrawable(mContext, "barbut_selector"));
		}
	}

	public void showLoadingView() {
		// Only load_layout is null-checked, so load_pb and load_tv must be set whenever
		// load_layout is.
		if (load_layout != null) {
			load_layout.setVisibility(View.VISIBLE);
			// Not clickable while loading, so a tap cannot start a second request until
			// loadingErrorView makes it clickable again.
			load_layout.setClickable(false);
			load_pb.setVisibility(View.VISIBLE);
			load_tv.setText(R.string.loading);
		}
	}

	public void dismissLoadingView() {
		if (load_layout != null) {
			load_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载失败：隐藏进度，提示点击重试（load_layout 的点击由子类处理）
	 */
	public void loadingErrorView() {
		if (load_layout != null) {
			load_layout.setVisibility(View.VISIBLE);
			load_layout.setClickable(true);
			load_pb.setVisibility(View.GONE);
			load_tv.setText(R.string.load_fail_click_retry);
		}
	}

	public void showToastShort(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToastShort(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	public void showToastLong(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
	}

	public void showToastLong(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
	}

	public void dismissProgress() {
		// Does nothing unless the activity is a BaseActivity.
		if (mActivity instanceof BaseActivity) {
			((BaseActivity) mActivity).dismissProgress();
		}
	}

	/**
	 * 打开登录界面，结果以 requestCode 回到所在 Activity 的 onActivityResult
	 */
	public void goLogin(int requestCode) {
		mActivity.startActivityForResult(new Intent(mActivity, LoginActivity.class), requestCode);
		onGoTransition();
	}

	public void onGoTransition() {
		// The left-slide pair is used when moving forward, and onBackPressed uses the right-slide
		// pair to reverse it.
		mActivity.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
	}

	/**
	 * 关闭所在的 Activity
	 */
	public void onBackPressed() {
		mActivity.finish();
		mActivity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
	}
}
