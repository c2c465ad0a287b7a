/*
 * Implements every TorvivexDownloadListener callback as an empty method, so a subclass overrides
 * only the events it needs. Such a subclass can be passed to DownloadOptions.registerReceiver or
 * setDownloadListener like any other listener.
 */
package com.torvivex.client.download;

import com.torvivex.client.image.browse.FailReason;

import java.io.File;

/**
 * TorvivexDownloadListener 的空实现，按需覆盖
 */
public class TorvivexSimpleDownloadListener implements TorvivexDownloadListener {

	@Override
	public void onDownloadStarted(String uri) {
	}

	@Override
	public void onDownloadSize(String uri, long total, long size) {
	}

	@Override
	public void onDownloadComplete(String uri, File file) {
	}

	@Override
	public void onDecodeComplete(String uri, File file) {
	}

	@Override
	public void onDownloadPaused(String uri) {
	}

	@Override
	public void onDownloadCancelled(String uri) {
	}

	@Override
	public void onDownloadFailed(String uri, FailReason failReason) {
	}
}
