/*
 * Collects username, password, repeated password and email, rejects only empty fields locally and
 * passes the rest to RegisterService. The first empty field in that order sets the hint and stops
 * the request. RegisterService reports back through mHandler with message codes: progress on and
 * off, success (toast and close), a server text shown in the hint, or a generic failure.
 */
package com.torvivex.client.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.service.RegisterService;
import com.torvivex.client.util.InputMethodUtil;

/**
 * 注册界面（从登录界面进入）：用户名、密码、确认密码、邮箱，交给 RegisterService.register。
 * 注册成功时服务已保存 token 和资料，界面提示后关闭。
 */
public class RegisterActivity extends BaseActivity {

	private EditText edit_username;
	private EditText edit_password;
	private EditText edit_password2;
	private EditText edit_email;

	/** 注册提示 */
	private TextView register_hint;

	private Button register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		leftBtn = (ImageView) findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.register_title);

		edit_username = (EditText) findViewById(R.id.reg_username);
		edit_password = (EditText) findViewById(R.id.reg_password);
		edit_password2 = (EditText) findViewById(R.id.reg_password2);
		edit_email = (EditText) findViewById(R.id.reg_email);
		register_hint = (TextView) findViewById(R.id.reg_hint);
		register = (Button) findViewById(R.id.reg_submit);
		register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// super.onClick keeps the title-bar back button working, since leftBtn's listener is this
		// activity; only reg_submit is handled here.
		super.onClick(v);
		if (v.getId() == R.id.reg_submit) {
			InputMethodUtil.hideInputMethod(this, v);
			register();
		}
	}

	/**
	 * 空项在本地提示，其余（长度、两次密码是否一致、邮箱格式、重名）由服务器检查
	 */
	private void register() {
		String username = edit_username.getText().toString();
		String password = edit_password.getText().toString();
		String password2 = edit_password2.getText().toString();
		String email = edit_email.getText().toString();
		// Only exact empty strings are caught, so a field of spaces still goes to the server.
		if ("".equals(username)) {
			register_hint.setText(R.string.no_username);
		} else if ("".equals(password)) {
			register_hint.setText(R.string.no_password);
		} else if ("".equals(password2)) {
			register_hint.setText(R.string.no_password2);
		} else if ("".equals(email)) {
			register_hint.setText(R.string.no_email);
		} else {
			// Clears a message left by an earlier attempt before the new request runs.
			register_hint.setText("");
			// A new service is made for each submit; its results arrive at mHandler.
			new RegisterService(this).register(mHandler, username, password, password2, email);
		}
	}

	/**
	 * 1 开始，2、3 结束；4 成功；5 服务器提示（obj）；7 失败
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Codes not listed, such as 6, are ignored.
			switch (msg.what) {
			case 1:
				showProgress();
				break;
			case 2:
			case 3:
				dismissProgress();
				break;
			case 4:
				showToastShort(R.string.register_success);
				finish();
				onBackTransition();
				break;
			case 5:
				// The server's text is shown as sent; a non-String obj would fail this cast.
				register_hint.setText((String) msg.obj);
				break;
			case 7:
				register_hint.setText(R.string.register_fail);
				break;
			}
		}
	};
}
