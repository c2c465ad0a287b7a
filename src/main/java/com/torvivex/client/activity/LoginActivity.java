/*
 * Shows a login form prefilled from stored login data, checks that both fields are filled, and
 * hands the credentials to LoginService, which reports progress and outcome back through mHandler
 * as integer message codes. Code 4 starts the IM login and closes the screen with RESULT_OK, while
 * codes 5 to 7 write a message into login_hint. Links open registration, a web page, or
 * QqLoginActivity, whose RESULT_OK also closes this screen. The avatar is rounded and shown from a
 * bundled default first, then replaced by the async image loader when a token and an avatar URL
 * are stored.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.bean.LoginData;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.listener.ThemeSwitchListener;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.service.LoginService;
import com.torvivex.client.theme.ThemeResManager;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.InputMethodUtil;
import com.torvivex.client.util.SharedPreUtil;

/**
 * 摩天轮登录界面
 * 
 */
public class LoginActivity extends BaseActivity implements ThemeSwitchListener {
	private ThemeResManager mThemeResMgr = null;

	TextView mTitleText = null;

	View mTitleBar = null;
	ImageView  mHeaderIconIv = null;
	private EditText edit_username;
	private EditText edit_password;

	/** 登录提示 */
	private TextView login_hint;

	/** 转去摩天轮模板 */
	private TextView toweb;

	/** 转到注册界面 */
	private TextView register;
	
	private TextView qqlogin;

	/** 登录按钮 */
	private Button login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		SharedPreUtil.saveReferer(getApplicationContext(), TorvivexConfig.getWebUrl());

		// leftBtn is inherited from BaseActivity, and its clicks reach onClick below, which
		// finishes the screen.
		leftBtn = (ImageView) findViewById(R.id.login_back);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		
		qqlogin=(TextView)findViewById(R.id.qq_login);
		qqlogin.setOnClickListener(this);

		// setFlags replaces the paint's whole flag set with just the underline flag, not only
		// adding it.
		qqlogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		leftBtn.setOnClickListener(this);
        mHeaderIconIv=(ImageView)findViewById(R.id.user_icon);
		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_password = (EditText) findViewById(R.id.edit_password);
		toweb = (TextView) findViewById(R.id.web_template);
		toweb.setOnClickListener(this);

		toweb.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		register = (TextView) findViewById(R.id.to_register);
		register.setOnClickListener(this);

		register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		login_hint = (TextView) findViewById(R.id.login_hint);

		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this);
		
		// Both getters are called directly, so this relies on getLoginInfo returning an object.
		LoginData data = SharedPreUtil.getLoginInfo(this);
		edit_username.setText(data.getUsername());
		edit_password.setText(data.getPassword());

		mThemeResMgr = ThemeResManager.getInstance(getApplicationContext());
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		// switchTheme has an empty body here, so this call changes nothing.
		switchTheme();
		setUserImg();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// 101 is the request code used for QqLoginActivity in onClick, so its success is passed on
		// to this screen's caller and this screen closes too; every other result goes to the base
		// class.
		if(resultCode == RESULT_OK && requestCode == 101)
		{
			setResult(RESULT_OK);
			finish();
		} 
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * The default icon is set in both branches, so the view has an image even with no token, no
	 * avatar URL, or a load that never finishes. A non-null return from imageLoader is shown at
	 * once, and onLoadingComplete sets the icon again whenever loading completes.
	 */
	public void setUserImg(){
		
		Bitmap defaultIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.default_user_icon)).getBitmap();
		String token=SharedPreUtil.getToken(this);
		// A null or empty token stops here with only the default icon.
		if(token==null||"".equals(token)){
			setUserIcon(defaultIcon);
			return;
		}
		setUserIcon(defaultIcon);
		String  imgStr=SharedPreUtil.getSetUpInfo(this, "userinfo_avtUrl");
		// An empty avatar URL stops after the default icon, without starting the loader.
		if("".equals(imgStr)){return;} 
		AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
		asyncLoader.initImageLoader(this);
		Bitmap headPicBitmap = asyncLoader.imageLoader(imgStr, imgStr, TorvivexBitmapFactory.CompressType.TYPE_0,null,0,0,0,false,new SimpleImageLoadingListener(){

			@Override
			public void onLoadingComplete(Object tag, String imageUri, Bitmap loadedImage) {
				setUserIcon(loadedImage);
			}
			
		});
		if(headPicBitmap!=null){
			setUserIcon(headPicBitmap);
		}
	}
	
	

	public void setUserIcon(Bitmap icon)
	{
		// Every icon, default or loaded, goes through the rounding helper with the value 180
		// before display.
		Bitmap header= BitmapUtil.getRoundedCornerBitmap(this, icon, 180);
		mHeaderIconIv.setImageBitmap(header);
	}
	
	@Override
	public void switchTheme() {
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);

		// super.onClick runs first for every view, then the id picks the action; ids not listed
		// here do nothing more.
		switch (v.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.login:
			InputMethodUtil.hideInputMethod(this, v);
			this.login();
			
			break;
		case R.id.to_register:

			Intent registerIntent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(registerIntent);
			onGoTransition();
			break;
			
		case R.id.qq_login:
			Intent intent = new Intent(LoginActivity.this,QqLoginActivity.class);
			// The request code 101 is the one onActivityResult checks to close this screen after a
			// successful QQ login.
			startActivityForResult(intent, 101);
			onGoTransition();
			break;

		case R.id.web_template:

			Intent webIntent = new Intent(LoginActivity.this,
					TorvivexWebActivity.class);
			startActivity(webIntent);
			onGoTransition();
			break;
		}

	}

	/**
	 * 登录方法，判断一些基本的问题
	 */
	private void login() {
		// The username is checked first, so with both fields empty only the no_username hint
		// shows. Text is not trimmed, so a username of "  " passes. Only when both fields are
		// non-empty does a new LoginService start the request with mHandler as its callback.
		String username = edit_username.getText().toString();
		String password = edit_password.getText().toString();
		if ("".equals(username)) {

			login_hint.setText(R.string.no_username);
		} else if ("".equals(password)) {

			login_hint.setText(R.string.no_password);
		} else {
			LoginService loginService = new LoginService(LoginActivity.this);
			loginService.login(mHandler, username, password);
		}
	}
	

	/**
	 * Handler() binds to the looper of the thread that creates the activity, so messages from
	 * LoginService are handled on that thread. Code 1 shows progress, codes 2, 3 and 4101 only
	 * dismiss it, and 4102 dismisses it and shows a long toast.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 4:
				// The username and uid come from stored login data rather than the message, so the
				// service has to save them before it sends code 4.
				LoginData loginData = SharedPreUtil.getLoginInfo(LoginActivity.this);
				LoginService loginService = new LoginService(LoginActivity.this);
				loginService.iM_login(loginData.getUsername(), loginData.getUid(), null,
						null);
				showToastShort(R.string.welcome_home);

				setResult(RESULT_OK);
				finish();
				onBackTransition();

				break;

			case 5:
				// Code 5 carries its text in msg.obj, which is cast to String.
				String messageText = (String) msg.obj;
				login_hint.setText(messageText);
				break;
			case 6:
				login_hint.setText(R.string.no_net_and_check);
				
				break;

			case 7:
				login_hint.setText(R.string.login_fail);
				break;
				
			case 1:
				showProgress();
				break;
			case 2:
				dismissProgress();
				break;
			case 3:
				dismissProgress();
				break;
			case 4102:
				dismissProgress();
				showToastLong(R.string.qq_login_error);
				break;

			case 4101:
				dismissProgress();
				break;

			}

		}

	};
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with addThemeSwitchListener in onCreate.
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
	}
}
