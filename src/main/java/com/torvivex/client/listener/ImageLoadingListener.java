/*
 * Callbacks for an asynchronous image load. Each receives the caller's tag, so one listener can
 * tell which view or page a result belongs to, from start through progress to a bitmap or a
 * failure reason.
 */
package com.torvivex.client.listener;

import android.graphics.Bitmap;

import com.torvivex.client.image.browse.FailReason;

/**
 * 图片异步加载监听；tag 为调用者传入的页面/视图标识
 */
public interface ImageLoadingListener {

	void onLoadingStarted(Object tag, String imageUri);

	/**
	 * 下载进度，size 为已下载的百分比（0-100）
	 */
	void onLoadingSize(Object tag, String imageUri, long total, long size);

	void onLoadingComplete(Object tag, String imageUri, Bitmap loadedImage);

	void onLoadingFailed(Object tag, String imageUri, FailReason failReason);
}
