/*
 * Shows the profile of the user whose ID comes in the "uid" extra, through a UserInfoView that is
 * set up with initView and then filled by setView. The back button goes to this activity, and
 * results from started activities reach the view before the base class sees them.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.view.UserInfoView;

/**
 * 另一个用户的资料（extra "uid"），由 UserInfoView 显示。
 */
public class UserInfoActivity extends BaseActivity {

	private UserInfoView userInfoView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives null, which is passed on unchanged.
		String uid = getIntent().getStringExtra("uid");
		userInfoView = new UserInfoView();
		userInfoView.initView(this, uid);
		// 标题栏返回由 BaseActivity.onClick 处理（UserInfoView 的 onClick 不处理 btn_left）
		findViewById(R.id.btn_left).setOnClickListener(this);
		userInfoView.setView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 登录（322）的结果交给 UserInfoView
		userInfoView.onViewResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
