/*
 * One callback for each DownStatus value that DownloadOptions.sendBroadcast dispatches. total and
 * size come only with ONDOWNING, and file only with ONCOMPLETE and ONDECODECOMPLETE.
 */
package com.torvivex.client.download;

import com.torvivex.client.image.browse.FailReason;

import java.io.File;

/**
 * 下载过程监听，由 DownloadOptions.sendBroadcast 分发
 */
public interface TorvivexDownloadListener {

	void onDownloadStarted(String uri);

	void onDownloadSize(String uri, long total, long size);

	void onDownloadComplete(String uri, File file);

	void onDecodeComplete(String uri, File file);

	void onDownloadPaused(String uri);

	void onDownloadCancelled(String uri);

	void onDownloadFailed(String uri, FailReason failReason);
}
