/*
 * Suits calls that show no progress; error 2 and finish 3 still come from the parent class.
 */
package com.torvivex.client.task;

import android.content.Context;
import android.os.Handler;

/**
 * 同 AsyncTaskWithHandler，但开始前不发送 what=1（不显示进度）。
 */
public class AsyncTaskNoProgress extends AsyncTaskWithHandler {

	public AsyncTaskNoProgress(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected void onPreExecute() {
	}
}
