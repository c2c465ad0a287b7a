/*
 * Base for background tasks that report to a Handler: callers register a callback and then call
 * execute. Message 1 is sent on the thread that calls execute. Message 2 or 3 is sent from the
 * main thread after the callback throws or returns, so messages the callback itself sends to a
 * main-thread handler arrive before 3.
 */
package com.torvivex.client.task;

import android.content.Context;
import android.os.Handler;

/**
 * 带 Handler 的后台任务：开始前发送 what=1（显示进度），异常时发送 2，正常结束发送 3。
 * handler 为 null 时不发送任何消息。
 */
public class AsyncTaskWithHandler extends UserTask<Integer, Void, Integer> {

	public static final int MSG_START = 1;

	public static final int MSG_ERROR = 2;

	public static final int MSG_FINISH = 3;

	protected Context mContext;

	protected Handler mHandler;

	public AsyncTaskWithHandler(Context context) {
		this(context, null);
	}

	public AsyncTaskWithHandler(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	protected void sendMessage(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}

	@Override
	protected void onPreExecute() {
		sendMessage(MSG_START);
	}

	@Override
	protected void onFailure(Exception e) {
		sendMessage(MSG_ERROR);
	}

	@Override
	protected void onPostExecute(Integer result) {
		sendMessage(MSG_FINISH);
	}
}
