/*
 * Builds the feedback screen on the given activity and sends the trimmed title and content through
 * FeedBackService when the title bar's send button is tapped. isSending, set in send, blocks
 * repeat sends until the handler gets a success, failure or end message, each of which also
 * dismisses the progress shown by the activity.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity.BaseActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.service.FeedBackService;
import com.torvivex.client.util.InputMethodUtil;

/**
 * 意见反馈：标题（可不填）和内容，标题栏右侧“发送”经 FeedBackService 发出；内容为空时不发送
 */
public class FeedBackView extends BaseView {

	private EditText mTitleEt = null;
	private EditText mContentEt = null;
	private TextView mSendBtn = null;
	private boolean isSending = false;

	/**
	 * Only stores the activity; initView must run before any click arrives, since the handlers use
	 * the views it looks up.
	 */
	public FeedBackView(Activity activity) {
		mActivity = activity;
	}

	public void initView() {
		super.initView(mActivity);
		// The layout is set before any findViewById on the activity, or each lookup would return
		// null.
		mActivity.setContentView(R.layout.feedback_view);

		titleBar = mActivity.findViewById(R.id.title_bar);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.feedback_title);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		switchTheme();

		mSendBtn = (TextView) mActivity.findViewById(R.id.complete);
		mSendBtn.setText(R.string.feedback_send);
		mSendBtn.setVisibility(View.VISIBLE);
		mSendBtn.setOnClickListener(this);

		mTitleEt = (EditText) mActivity.findViewById(R.id.feedback_title);
		mContentEt = (EditText) mActivity.findViewById(R.id.feedback_content);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.complete:
			send();
			break;
		}
	}

	private void send() {
		// A second tap while a request is running is ignored.
		if (isSending) {
			return;
		}
		String content = mContentEt.getText().toString().trim();
		if (content.length() == 0) {
			showToastShort(R.string.feedback_empty);
			return;
		}
		// Set before the keyboard is hidden and the request starts, so a quick second tap already
		// returns early.
		isSending = true;
		InputMethodUtil.hideInputMethod(mActivity, mContentEt);
		((BaseActivity) mActivity).showProgress();
		// The title may be empty; only the content is checked.
		new FeedBackService(mContext, mTitleEt.getText().toString().trim(), content).send(mHandler);
	}

	/** AsyncTaskWithHandler：1 开始，4 成功，2 失败（服务器未答 1 或出错），3 结束 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:// 发送成功
				isSending = false;
				dismissProgress();
				showToastShort(R.string.feedback_ok);
				// Success closes the screen after the toast.
				onBackPressed();
				break;
			case 2:// 发送失败
				isSending = false;
				dismissProgress();
				showToastShort(R.string.feedback_fail);
				break;
			case 3:// 结束
				// The end message also clears the flag and the progress, so they are reset by
				// whichever of these three messages arrives.
				isSending = false;
				dismissProgress();
				break;
			}
		}
	};
}
