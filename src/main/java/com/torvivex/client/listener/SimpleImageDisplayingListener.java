/*
 * Empty callbacks keyed by the picture item waiting to be uploaded rather than by a URI.
 * Subclasses override only what they need. This is a plain class and does not implement
 * ImageLoadingListener.
 */
package com.torvivex.client.listener;

import android.graphics.Bitmap;

import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.image.browse.FailReason;

/**
 * 本地待上传图片的显示监听（ImageDisplayer），空实现，按需覆盖
 */
public class SimpleImageDisplayingListener {

	public void onLoadingStarted(AddPicItemBean picItem) {
	}

	public void onLoadingComplete(AddPicItemBean picItem, Bitmap loadedImage) {
	}

	public void onLoadingFailed(AddPicItemBean picItem, FailReason failReason) {
	}
}
