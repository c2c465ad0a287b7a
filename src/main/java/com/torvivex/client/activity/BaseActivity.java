/*
 * Base screen without the system title bar that gives subclasses toasts, one reusable progress
 * dialog, and slide transitions. Subclasses find leftBtn and set this activity as its click
 * listener; onClick then treats btn_left as back with the back animation. Subclasses that override
 * onClick call super first to keep this. The dialog is created on the first showProgress, and
 * onDestroy dismisses and drops it.
 */
package com.torvivex.client.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 带标题栏的界面基类：无系统标题栏，提供提示、进度框、切换动画；
 * 标题栏左侧按钮（btn_left）点击即返回。
 */
public class BaseActivity extends Activity implements OnClickListener {

	/** 标题栏左侧返回按钮，由子类在 setContentView 后查找 */
	protected ImageView leftBtn = null;
	/** 标题栏右侧"完成"按钮，由子类查找 */
	protected TextView complete = null;

	private ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView; subclasses call setContentView
		// after super.onCreate, so the order holds.
		super.onCreate(savedInstanceState);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:// 返回
			onBackPressed();
			// The animation is set after onBackPressed so that it applies to the finish that call
			// starts.
			onBackTransition();
			break;
		default:
			break;
		}
	}

	public void showToastShort(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToastLong(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	public void showToastLong(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * 显示等待框（不可取消），dismissProgress 关闭
	 */
	public void showProgress() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.loading));
			mProgressDialog.setCancelable(false);
		}
		// Skipped when already visible or when the activity is finishing, because showing a dialog
		// on a finishing activity can fail on its window token.
		if (!mProgressDialog.isShowing() && !isFinishing()) {
			mProgressDialog.show();
		}
	}

	public void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 进入下一界面的动画（新界面从右侧进入）
	 */
	public void onGoTransition() {
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
	}

	/**
	 * 返回上一界面的动画（当前界面向右退出）
	 */
	public void onBackTransition() {
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy, so its window is gone before the
		// activity's.
		dismissProgress();
		mProgressDialog = null;
		super.onDestroy();
	}
}
