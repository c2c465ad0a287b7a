/*
 * Shared base for asynchronous image loaders. Every instance adds itself to a static list when
 * constructed. initBaseLoader lazily creates the application context, a main-thread Handler, and
 * two fixed pools of three threads each, one for decoding and one for downloading. Each of these
 * is created only while still null, so repeated initBaseLoader calls change nothing. The cache and
 * task maps are synchronized wrappers: single calls lock, but iterating one needs the map's own
 * lock. myGc empties the bitmap cache of every registered loader and then requests a garbage
 * collection.
 */
package com.torvivex.client.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.torvivex.client.download.DownloadOptions;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片异步加载的公共部分：内存软引用缓存、进行中的任务表、线程池和主线程 Handler。
 * 子类使用前须调用 initBaseLoader。
 */
public class BasicAsyncImgLoader {

	/** 所有加载器，供 myGc 释放缓存 */
	private static final List<BasicAsyncImgLoader> sLoaders = new ArrayList<BasicAsyncImgLoader>();

	protected Context mContext;

	/** 主线程 Handler，回调都经它分发 */
	protected Handler handler;

	/** 图片内存缓存，key 可以为 null */
	protected final Map<Object, SoftReference<Bitmap>> softCache = Collections
			.synchronizedMap(new HashMap<Object, SoftReference<Bitmap>>());

	/** 进行中的任务（value 可以为 null） */
	protected final Map<Object, Object> sMap = Collections.synchronizedMap(new HashMap<Object, Object>());

	/** 进行中的下载，key 为图片 url */
	protected final Map<String, DownloadOptions> downMap = Collections
			.synchronizedMap(new HashMap<String, DownloadOptions>());

	/** 解码线程池 */
	protected ExecutorService executorService;

	/** 下载线程池 */
	protected ExecutorService downloadService;

	/**
	 * Every constructed loader, subclasses included, is added so that myGc can reach its cache.
	 */
	protected BasicAsyncImgLoader() {
		synchronized (sLoaders) {
			sLoaders.add(this);
		}
	}

	protected synchronized void initBaseLoader(Context context) {
		if (mContext == null) {
			// Only the application context is kept, so a loader that outlives an activity does not
			// hold on to it.
			mContext = context.getApplicationContext();
		}
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		if (executorService == null) {
			executorService = Executors.newFixedThreadPool(3);
		}
		if (downloadService == null) {
			downloadService = Executors.newFixedThreadPool(3);
		}
	}

	/**
	 * 释放所有加载器的内存缓存
	 */
	public static void myGc() {
		synchronized (sLoaders) {
			for (BasicAsyncImgLoader loader : sLoaders) {
				// clear on the synchronized map takes that map's lock. Bitmaps still referenced
				// elsewhere stay alive; only the cache entries go.
				loader.softCache.clear();
			}
		}
		System.gc();
	}
}
