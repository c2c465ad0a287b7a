/*
 * Loads a bitmap for a URL from a chain of sources. These are a soft-reference memory cache, a
 * thumbnail file on the SD card and the full cached file. Last comes a download into a temporary
 * file that is then copied into the cache folder. Disk and network work runs on the inherited
 * executor, and the worker's results reach the listener through the inherited handler. Cache hits
 * and early failures call the listener directly on the caller's thread. The one shared instance
 * needs initImageLoader before use so the base loader has its context.
 */
package com.torvivex.client.image.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.download.DownloadOptions;
import com.torvivex.client.download.TorvivexDownload;
import com.torvivex.client.download.TorvivexDownloadListener;
import com.torvivex.client.download.TorvivexSimpleDownloadListener;
import com.torvivex.client.image.loader.BasicAsyncImgLoader;
import com.torvivex.client.listener.ImageLoadingListener;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.FileUtil;

import java.io.File;
import java.lang.ref.SoftReference;

public class ImageLoader extends BasicAsyncImgLoader {

	private ImageLoader() {
	}

	private final static ImageLoader instance = new ImageLoader();

	public static ImageLoader getInstance() {
		return instance;
	}

	public void initImageLoader(Context context) {
		super.initBaseLoader(context);
	}

	public void displayImage(final Object tag, final String url, final ImageLoadingListener loadListener) {

		// 首先发一个loadListener.onLoadingStarted消息
		loadListener.onLoadingStarted(tag, url);

		// Failure here is reported synchronously, after onLoadingStarted has already fired.
		if (TextUtils.isEmpty(url)) {
			loadListener.onLoadingFailed(tag, url, null);
			return;
		}
		// 判断sd卡是否存在
		if (!CommonUtil.hasSDCard()) {
			loadListener.onLoadingFailed(tag, url, null);
			return;
		}
		// 查看软引用是否存在
		SoftReference<Bitmap> softBmp = softCache.get(url);
		// A cache entry counts only while the soft reference still holds an unrecycled bitmap;
		// otherwise the lookup falls through to disk.
		if (softBmp != null) {
			final Bitmap bmp = softBmp.get();
			if (bmp != null && !bmp.isRecycled()) {
				//直接返回
				loadListener.onLoadingComplete(tag, url, bmp);
				return;
			}
		}

		// 没有找到的情况下只能到sd卡或其他层去找或网络下载
		Thread displayImgTask = new Thread(new Runnable() {
			@Override
			public void run() {
				// 文件名采用url的hashCode
				String fileName = url.hashCode() + "";
				// For example, a URL whose hashCode is 12345 is stored as "12345" in the image
				// folder, with "12345_thumb" beside it.
				String filePath = FileManager.getTorvivexSDFilePath("/pic/image", fileName);
				String thumbPath = filePath + "_thumb";
				// 在已经找到过缩略图的条件下,直接先返回缩略图,然后切换为大图
				File thumbFile = new File(thumbPath);
				Bitmap bmp = null;
				// A thumbnail that decodes is returned and the full image is not decoded.
				if (thumbFile.exists()) {
					try {
						bmp = BitmapUtil.decodeFile(thumbPath);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (bmp != null) {
						//postImg先将bmp加入软引用,再发消息给handler展示图片
						postImg(tag, url, bmp, loadListener);
						return;
					}
				}
				// 缩略图路径实际上不存在或者损坏,只能查看源文件,采用BitmapFactory进行处理
				File file = new File(filePath);
				if (file.exists()) {

					// 进行解码
					try {
						bmp = TorvivexBitmapFactory.decodeFile(filePath, mContext, thumbPath);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (bmp != null) {
						postImg(tag, url, bmp, loadListener);
						return;
					} else {
						// An existing file that fails to decode is reported as a failure and is
						// not downloaded again.
						postFailed(tag, url, null, loadListener);
						return;
					}
				}
				downloadPic(tag, url, file, thumbPath, loadListener);
			}
		});
		executorService.submit(displayImgTask);

	}

	/**
	 * 下载图片
	 * 
	 * @param targetFile
	 * @param thumbPath
	 * @param loadListener
	 */
	private void downloadPic(final Object tag, final String url, final File targetFile, final String thumbPath,
			final ImageLoadingListener loadListener) {
		// 图片在网络或临时文件夹,采用TorvivexDownload
		final TorvivexDownloadListener downloadListener = new TorvivexSimpleDownloadListener() {
			@Override
			public void onDownloadComplete(String uri, File file) {
				// The copy is accepted only if the target exists with the same byte length as the
				// download. The temporary file is deleted only after a successful decode.
				boolean isSucc = FileUtil.copy(file.getPath(), targetFile.getPath());
				if (isSucc && targetFile.exists() && (targetFile.length() == file.length())) {
					Bitmap bmp = null;
					try {
						bmp = TorvivexBitmapFactory.decodeFile(targetFile.getPath(), mContext, thumbPath);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (bmp != null) {
						postImg(tag, url, bmp, loadListener);
						file.delete();
						return;
					}
				}
				postFailed(tag, uri, null, loadListener);
			}

			@Override
			public void onDownloadStarted(String uri) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadListener.onLoadingStarted(tag, uri);
					}
				});

			}

			// Last reported percent for this listener, used to skip repeated progress posts.
			int last_p = 0;

			@Override
			public void onDownloadSize(final String uri, final long total, long size) {
				int this_p = 0;
				// Progress is a whole percent: 2048 of 8192 bytes gives 25, and a zero total stays
				// 0. A post goes out only when the percent changes. It reads last_p when it runs,
				// so it may show a later value.
				if (total != 0)
					this_p = (int) ((100 * size) / total);
				if (this_p != last_p) {
					last_p = this_p;
					handler.post(new Runnable() {
						@Override
						public void run() {
							loadListener.onLoadingSize(tag, uri, total, last_p);
						}
					});
				}
			}

			@Override
			public void onDownloadFailed(String uri, FailReason failReason) {
				postFailed(tag, uri, failReason, loadListener);
			}
		};

		DownloadOptions options = null;
		try {
			options = (DownloadOptions) sMap.get(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An entry in sMap for this URL means a download is already under way. The new listener is
		// set on it and receives the current progress from the temporary file's size.
		if (options != null) {
			options.setDownloadListener(downloadListener);
			// 更新进度值
			File tmpFile = new File(options.getFPath());
			downloadListener.onDownloadSize(url, options.getfLength(), tmpFile.length());
		} else {
			// 进行下载
			String tmpFilePath = FileManager.getTorvivexSDFilePath("/tmp", targetFile.getName());
			options = new DownloadOptions.Builder().context(mContext).uri(url).fPath(tmpFilePath).build();
			options.setDownloadListener(downloadListener);
			// The entry is put into sMap before the download call and removed after that call
			// returns.
			sMap.put(url, options);
			TorvivexDownload.download(mContext, options);
			sMap.remove(url);
		}

	}

	/**
	 * 采用Handler进行分发,内部直接加入缓存
	 * 
	 * @param tag
	 * @param url
	 * @param bmp
	 * @param loadListener
	 */
	private void postImg(final Object tag, final String url, final Bitmap bmp, final ImageLoadingListener loadListener) {
		// The bitmap is cached on the worker thread before the handler post, so a later
		// displayImage for the same URL can hit the cache before this listener fires.
		softCache.put(url, new SoftReference<Bitmap>(bmp));
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadListener.onLoadingComplete(tag, url, bmp);
			}
		});
	}

	private void postFailed(final Object tag, final String url, final FailReason failReason,
			final ImageLoadingListener loadListener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadListener.onLoadingFailed(tag, url, failReason);
			}
		});
	}
}
