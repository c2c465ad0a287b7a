/*
 * Keeps only a context; any result must be delivered by the registered callback itself.
 */
package com.torvivex.client.task;

import android.content.Context;

/**
 * 不回传消息的后台任务
 */
public class AsyncTaskWithoutHandler extends UserTask<Integer, Void, Integer> {

	protected Context mContext;

	public AsyncTaskWithoutHandler(Context context) {
		mContext = context;
	}
}
