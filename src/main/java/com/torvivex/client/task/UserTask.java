/*
 * Runs one registered callback off the calling thread and reports back on the main thread. execute
 * calls onPreExecute directly and hands a runnable to a cached thread pool shared by every task.
 * That runnable calls the callback with the given params. It then posts onPostExecute with the
 * result, or onFailure with the thrown exception, through a single Handler bound to the main
 * looper. Each execute call runs the callback again.
 */
package com.torvivex.client.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 简化的异步任务：registerCallback 注册的回调在后台线程执行，
 * onPreExecute 在调用线程执行，onPostExecute / onFailure 在主线程执行。
 */
public abstract class UserTask<Params, Progress, Result> {

	/**
	 * 后台执行的任务体
	 */
	public interface TaskCallback<P, Pr, R> {
		R call(UserTask<P, Pr, R> task, P... params) throws Exception;
	}

	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	private static Handler sMainHandler;

	private TaskCallback<Params, Progress, Result> mCallback;

	public void registerCallback(TaskCallback<Params, Progress, Result> callback) {
		mCallback = callback;
	}

	/** 任务开始前调用（调用线程） */
	protected void onPreExecute() {
	}

	/** 任务正常结束后调用（主线程） */
	protected void onPostExecute(Result result) {
	}

	/** 任务抛出异常后调用（主线程） */
	protected void onFailure(Exception e) {
	}

	public final UserTask<Params, Progress, Result> execute(final Params... params) {
		onPreExecute();
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// With no callback registered, the result is null and onPostExecute still
					// runs.
					final Result result = mCallback == null ? null : mCallback.call(UserTask.this, params);
					postToMain(new Runnable() {
						@Override
						public void run() {
							onPostExecute(result);
						}
					});
				} catch (final Exception e) {
					e.printStackTrace();
					postToMain(new Runnable() {
						@Override
						public void run() {
							onFailure(e);
						}
					});
				}
			}
		});
		return this;
	}

	/**
	 * Synchronized so that two first posts racing each other create only one Handler bound to the
	 * main looper.
	 */
	private static synchronized void postToMain(Runnable r) {
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		sMainHandler.post(r);
	}
}
