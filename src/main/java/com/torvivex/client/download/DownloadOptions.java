/*
 * Holds one download's URI, file path and progress flag, plus its status and length, which can
 * change. It also fans progress events out to listeners. Listeners registered by key live in an
 * insertion-ordered map guarded by the map's own lock, and one extra listener is set separately.
 * sendBroadcast copies the keyed listeners under the lock and appends the single listener last. It
 * then calls them outside the lock, so a registration made during a broadcast only affects later
 * broadcasts. Instances are built only through Builder.
 */
package com.torvivex.client.download;

import android.content.Context;

import com.torvivex.client.download.TorvivexDownload.DownStatus;
import com.torvivex.client.image.browse.FailReason;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一次下载的参数与状态；下载进度通过 sendBroadcast 分发给所有注册的监听器
 * （registerReceiver 注册的多个监听 + setDownloadListener 设置的单个监听），没有监听时不做任何事。
 */
public class DownloadOptions {

	private Context mContext;

	private String mUri;

	private String mFPath;

	/** 是否需要在界面上显示进度 */
	private boolean mShowProgress;

	/**
	 * Volatile so that a status or length written by a download thread is seen by other threads
	 * without locking.
	 */
	private volatile DownStatus mDownStatus;

	private volatile long mFLength;

	private TorvivexDownloadListener mDownloadListener;

	/**
	 * LinkedHashMap keeps registration order, which is the order listeners are called in.
	 * Re-registering an existing key keeps its original place.
	 */
	private final Map<Object, TorvivexDownloadListener> mReceivers = new LinkedHashMap<Object, TorvivexDownloadListener>();

	private DownloadOptions(Builder builder) {
		mContext = builder.context;
		mUri = builder.uri;
		mFPath = builder.fPath;
		mShowProgress = builder.showProgress;
	}

	public Context getContext() {
		return mContext;
	}

	public String getUri() {
		return mUri;
	}

	public String getFPath() {
		return mFPath;
	}

	public DownStatus getDownStatus() {
		return mDownStatus;
	}

	public void setDownStatus(DownStatus downStatus) {
		mDownStatus = downStatus;
	}

	public long getfLength() {
		return mFLength;
	}

	public void setfLength(long fLength) {
		mFLength = fLength;
	}

	public TorvivexDownloadListener getDownloadListener() {
		return mDownloadListener;
	}

	public void setDownloadListener(TorvivexDownloadListener listener) {
		mDownloadListener = listener;
	}

	/**
	 * 以 key 注册监听，同一 key 再次注册时替换
	 */
	public void registerReceiver(Object key, TorvivexDownloadListener listener) {
		synchronized (mReceivers) {
			mReceivers.put(key, listener);
		}
	}

	/**
	 * 把下载状态分发给所有监听器
	 */
	public void sendBroadcast(DownStatus status, String uri, File file, long total, long size,
			FailReason failReason) {
		List<TorvivexDownloadListener> listeners;
		synchronized (mReceivers) {
			// The copy lets callbacks run without holding the lock. Iteration also cannot hit a
			// ConcurrentModificationException if registerReceiver runs at the same time.
			listeners = new ArrayList<TorvivexDownloadListener>(mReceivers.values());
		}
		if (mDownloadListener != null) {
			listeners.add(mDownloadListener);
		}
		for (TorvivexDownloadListener l : listeners) {
			// A null listener may be registered or set. It is skipped here.
			if (l == null) {
				continue;
			}
			// status must not be null, because switching on a null enum throws
			// NullPointerException before any listener is called.
			switch (status) {
			case ONSTART:
				l.onDownloadStarted(uri);
				break;
			case ONDOWNING:
				l.onDownloadSize(uri, total, size);
				break;
			case ONCOMPLETE:
				l.onDownloadComplete(uri, file);
				break;
			case ONDECODECOMPLETE:
				l.onDecodeComplete(uri, file);
				break;
			case ONPAUSE:
				l.onDownloadPaused(uri);
				break;
			case ONCANCLE:
				l.onDownloadCancelled(uri);
				break;
			case ONFAIL:
				l.onDownloadFailed(uri, failReason);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Fields left unset stay null or false. build does no checks.
	 */
	public static class Builder {

		private Context context;

		private String uri;

		private String fPath;

		private boolean showProgress;

		public Builder context(Context context) {
			this.context = context;
			return this;
		}

		public Builder uri(String uri) {
			this.uri = uri;
			return this;
		}

		public Builder fPath(String fPath) {
			this.fPath = fPath;
			return this;
		}

		public Builder showProgress(boolean showProgress) {
			this.showProgress = showProgress;
			return this;
		}

		public DownloadOptions build() {
			return new DownloadOptions(this);
		}
	}
}
