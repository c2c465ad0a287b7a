/*
 * onKeyCodeBackDown hides the keyboard from the message field and then closes the screen through
 * BaseView's onBackPressed. PostThread is a plain holder of four strings with no checks, so null
 * or empty values pass through unchanged.
 */
package com.torvivex.client.view;

import android.widget.EditText;

import com.torvivex.client.util.InputMethodUtil;

/**
 * 发帖页面基类：标题、内容输入框，发送中标志和待发送的帖子。
 * 子类在 initView 中查找 subject、message，发送前把输入写入 postThread。
 */
public class PostBaseView extends BaseView {

	/** 标题输入框 */
	protected EditText subject = null;
	/** 内容输入框 */
	protected EditText message = null;
	/** 正在发送时为 true，发送结束后复位 */
	protected boolean isSending = false;
	/** 待发送的帖子 */
	protected PostThread postThread = new PostThread();

	/**
	 * 返回键：收起输入法，关闭所在的 Activity
	 */
	public void onKeyCodeBackDown() {
		// message stays null until a subclass binds it, so the keyboard is only hidden once the
		// field exists.
		if (message != null) {
			InputMethodUtil.hideInputMethod(mContext, message);
		}
		onBackPressed();
	}

	/**
	 * 一个新帖：版块 fid、主题分类 typeid、标题和内容
	 */
	public static class PostThread {
		private String subject;
		private String message;
		private String fid;
		private String typeid;

		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getFid() {
			return fid;
		}

		public void setFid(String fid) {
			this.fid = fid;
		}

		public String getTypeid() {
			return typeid;
		}

		public void setTypeid(String typeid) {
			this.typeid = typeid;
		}
	}
}
