/*
 * Edits the description of one AddPicItemBean passed in the "addPicItemBean" extra: the text box
 * is prefilled with the current description, focused with the soft keyboard shown, and a counter
 * shows how many of 25 characters remain. Tapping complete writes the text into the bean and
 * returns it under the same key with RESULT_OK; the left button and the back key go through
 * onBackPressed instead.
 */
package com.torvivex.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.listener.ThemeSwitchListener;
import com.torvivex.client.theme.ThemeResManager;
import com.torvivex.client.util.TextUtil;

public class ImgDescActivity extends BaseActivity implements ThemeSwitchListener{

	private EditText message;
	private TextView text_num;
	private ThemeResManager mThemeResMgr;
	private View titleBar;
	private AddPicItemBean addPicItemBean = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_description);
		mThemeResMgr = ThemeResManager.getInstance(this);
		titleBar = findViewById(R.id.title_bar);
		leftBtn = (ImageView) findViewById(R.id.btn_left);
		complete = (TextView) findViewById(R.id.complete);
		leftBtn.setOnClickListener(this);
		complete.setOnClickListener(this);
		message = (EditText) findViewById(R.id.message);
		text_num = (TextView) findViewById(R.id.text_num);
		// The watcher is attached before the text is set below, so setting the saved description
		// also fills the counter.
		message.addTextChangedListener(textWatcher);
		TextUtil.textFilter(this, message,25,null);
		
		Intent i=getIntent();
		addPicItemBean = (AddPicItemBean)i.getExtras().getSerializable("addPicItemBean");
		message.setText(addPicItemBean.getImgDesc());
		message.setFocusable(true);
		message.setFocusableInTouchMode(true);
		message.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) message.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(message, 0);
		switchTheme();
	}

	@Override
	public void switchTheme() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.complete:
			Intent data=new Intent();
			// The bean from the intent is updated in place and sent back whole, so only its
			// description changes here.
			addPicItemBean.setImgDesc(message.getText().toString());
            Bundle bundle=new Bundle();  
            bundle.putSerializable("addPicItemBean",addPicItemBean);
            data.putExtras(bundle);
            setResult(RESULT_OK,data);  
            finish();
            onBackTransition();
			break;
		}
	}
	
	/**
	 * 输入的内容实现监听
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			int length = s.toString().length();
			// Counts the characters of the whole text: with 7 characters it shows "18/25".
			text_num.setText((25 - length) + "/25");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is consumed here and routed through onBackPressed, the same path as the
		// title bar's left button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
