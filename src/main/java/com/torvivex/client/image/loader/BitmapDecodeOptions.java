/*
 * Parameter bag for one BitmapQueue decode: source and thumbnail paths, target size, compression
 * type, the callback to report to, and an optional DownloadOptions to notify. The Builder writes
 * straight into one options instance. builder() therefore returns that same object every time, and
 * later setter calls on the Builder still change it.
 */
package com.torvivex.client.image.loader;

import android.content.Context;

import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory.CompressType;
import com.torvivex.client.download.DownloadOptions;
import com.torvivex.client.image.loader.BitmapQueue.DecodeCallback;

/**
 * BitmapQueue 的解码参数，由 Builder 创建
 */
public class BitmapDecodeOptions {

	public String fPath;

	public String thumbPath;

	public Context mContext;

	public int mWidth;

	public int mHeight;

	public CompressType compress;

	public DecodeCallback callback;

	/** 解码完成后需要通知的下载，可为 null */
	public DownloadOptions downloadOp;

	public static class Builder {

		/**
		 * Fields left unset keep Java defaults: null for references and 0 for width and height.
		 */
		private final BitmapDecodeOptions options = new BitmapDecodeOptions();

		public Builder fPath(String fPath) {
			options.fPath = fPath;
			return this;
		}

		public Builder thumbPath(String thumbPath) {
			options.thumbPath = thumbPath;
			return this;
		}

		public Builder context(Context context) {
			options.mContext = context;
			return this;
		}

		public Builder width(int width) {
			options.mWidth = width;
			return this;
		}

		public Builder height(int height) {
			options.mHeight = height;
			return this;
		}

		public Builder compress(CompressType compress) {
			options.compress = compress;
			return this;
		}

		public Builder callback(DecodeCallback callback) {
			options.callback = callback;
			return this;
		}

		public Builder downloadOp(DownloadOptions downloadOp) {
			options.downloadOp = downloadOp;
			return this;
		}

		public BitmapDecodeOptions builder() {
			return options;
		}
	}
}
