/*
 * Implements every ImageLoadingListener callback as an empty method. Callers subclass it and
 * override only the events they care about, such as completion; any event not overridden is
 * silently ignored.
 */
package com.torvivex.client.listener;

import android.graphics.Bitmap;

import com.torvivex.client.image.browse.FailReason;

/**
 * ImageLoadingListener 的空实现，按需覆盖
 */
public class SimpleImageLoadingListener implements ImageLoadingListener {

	@Override
	public void onLoadingStarted(Object tag, String imageUri) {
	}

	@Override
	public void onLoadingSize(Object tag, String imageUri, long total, long size) {
	}

	@Override
	public void onLoadingComplete(Object tag, String imageUri, Bitmap loadedImage) {
	}

	@Override
	public void onLoadingFailed(Object tag, String imageUri, FailReason failReason) {
	}
}
