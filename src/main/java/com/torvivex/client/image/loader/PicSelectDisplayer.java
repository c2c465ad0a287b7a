/*
 * A singleton loader that hands out a picture for a view, first from a soft-reference cache and
 * otherwise from local files, decoded in the background. displayImage returns a cached bitmap at
 * once. On a miss it returns null and submits a task to the executor. The task records the viewTag
 * in sMap, prefers a thumbnail file next to the URL's hash-named path, and falls back to
 * decodeFile. Each decode runs either through BitmapQueue with a callback or inline. Every outcome
 * goes through postImg or postFailed, which call the listener on the handler, and then removes the
 * viewTag from sMap.
 */
package com.torvivex.client.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory.CompressType;
import com.torvivex.client.download.DownloadOptions;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.loader.BitmapDecodeOptions.Builder;
import com.torvivex.client.image.loader.BitmapQueue.DecodeCallback;
import com.torvivex.client.listener.ImageLoadingListener;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.DiskCacheManager;

import java.io.File;
import java.lang.ref.SoftReference;

public class PicSelectDisplayer extends BasicAsyncImgLoader {

	private static final PicSelectDisplayer instance = new PicSelectDisplayer();
	
	public static PicSelectDisplayer getInstance(){
		return instance;
	}
	
	/**
	 * Calling DiskCacheManager.getInstance here makes the disk cache exist as soon as the
	 * singleton is built, before any load runs.
	 */
	private PicSelectDisplayer(){
		//初始化磁盘缓存
		DiskCacheManager.getInstance();	
		
	}
	public void initImageLoader(Context context) {
		 initBaseLoader(context);
	}
	
	
	/**
	 * remove data which in softReferenc
	 * @param bmpTag，记录对应图片的purl。判断还在不在。
	 */
	public void removeSoftCache(Object bmpTag){
		// A null tag is ignored, so callers need not check it first.
		if(bmpTag != null){
			softCache.remove(bmpTag);
		}
	}
	
	public Bitmap displayImage(final Object viewTag,final Object bmpTag,
			final String imgUrl,final CompressType compress,final String thumbSuffix,
			final int imgType, final int width,final int height,
			final boolean queue,final ImageLoadingListener loadListener){
		// onLoadingStarted fires even on a cache hit, but a hit gets no onLoadingComplete
		// callback, so callers must use the returned bitmap in that case.
		loadListener.onLoadingStarted(viewTag, imgUrl);
		//从软引用中取值。取值不成功 ，再从磁盘中取。
		SoftReference<Bitmap> imgSoft = null;
		if(bmpTag!=null)
		  imgSoft = softCache.get(bmpTag);
		// The soft reference may already have been cleared under memory pressure; a null from get
		// falls through to the disk path.
		if(imgSoft!=null){
			Bitmap bitmap = imgSoft.get();
			if(bitmap!=null)
				return bitmap;
		}

		//从磁盘中取值。
		Thread displayImgTask = new Thread(new Runnable() {

			// 直接贴出来的图片我们放到/pic/image/下面。路径 /torvivex+uid/pic/image/
			@Override
			public void run() {

				// sMap marks viewTags with a load in flight, so a second request for the same
				// viewTag is dropped with no callback at all until the first one finishes. An
				// empty URL fails without being marked.
				if(!sMap.containsKey(viewTag)){
					if(TextUtils.isEmpty(imgUrl)){
						
						postFailed(viewTag, imgUrl, null, loadListener);
						
					}else{
						sMap.put(viewTag, null);
						//从磁盘缓存中获取,该表里面没有imgPath，传过来的也没有ipmgpath。他们都必须是默认的，所以只能用imghashCode，无法取file的hashcode
						String fName = String.valueOf(imgUrl.hashCode());
						String path = FileManager.getTorvivexSDFilePath("/pic/image", fName);
						String thumbPath = null;
						if (thumbSuffix == null) {
							//直接解码原图
							decodeFile(viewTag, bmpTag, imgUrl, compress, imgUrl, thumbPath, imgType, width, height, queue, loadListener);
						} else {
							//优先取缩略图
							thumbPath = path + thumbSuffix;
							File thumbF = new File(thumbPath);

							if (thumbF.exists()) {
									if(queue){
										// A queued thumbnail decode uses CompressType.TYPE_0 and
										// sets no width or height, unlike the full decode in
										// decodeFile.
										BitmapDecodeOptions options = new Builder()
										.fPath(thumbPath).compress(CompressType.TYPE_0).context(mContext).callback(new DecodeCallback(){

											@Override
											public void decode(Bitmap bitmap,	DownloadOptions downloadOp) {
												if(bitmap!=null){
													postImg(viewTag, bmpTag, imgUrl, bitmap, loadListener);	
												}else{
													postFailed(viewTag, imgUrl, null, loadListener);	
												}
												// Removing the viewTag only after the result is
												// posted keeps repeat requests blocked until this
												// load is done.
												sMap.remove(viewTag);
											}
										}).builder();
										BitmapQueue.getInstance().queue(options);
							
									}else{
										Bitmap bitmap = BitmapUtil.decodeFile(thumbPath);
										if(bitmap!=null){
											postImg(viewTag, bmpTag, imgUrl, bitmap, loadListener);	
										}else{
											postFailed(viewTag, imgUrl, null, loadListener);
										}
										sMap.remove(viewTag);
									}
							} else {	
								decodeFile(viewTag, bmpTag, imgUrl, compress, imgUrl, thumbPath, imgType, width, height, queue, loadListener);
							}
						}
							
					}			
									
									
				}
				
			}
		});
		// The Thread object is never started itself; the executor only runs its run method.
		executorService.submit(displayImgTask);
		
		// Null here means the result, or the failure, arrives later through the listener.
		return null;

		
	}
	


	/**
	 * Decodes fPath with the given size and compression, either queued or on the calling thread. A
	 * missing file fails at once. Every branch ends by removing viewTag from sMap.
	 */
	private void decodeFile(final Object viewTag,final Object bmpTag,final String imgUrl,final CompressType compress, 
															final String fPath,final String thumbPath,
															final int imgType,final int width,final int height,final boolean queue,
															final ImageLoadingListener loadListener){
		File file = new File(fPath);
		if(file.exists()){
			if(queue){
					BitmapDecodeOptions options = new Builder()
					.fPath(fPath)
					.thumbPath(thumbPath)
					.context(mContext)
					.width(width)
					.height(height)
					.compress(compress)
					.callback(new DecodeCallback(){

						@Override
						public void decode(Bitmap bitmap,	DownloadOptions downloadOp) {
							if(bitmap!=null){
								postImg(viewTag, bmpTag, imgUrl, bitmap, loadListener);	
							}else{
								postFailed(viewTag, imgUrl, null, loadListener);	
							}
							sMap.remove(viewTag);								
						}
					}).builder();
					BitmapQueue.getInstance().queue(options);
		
				}else{
					Bitmap bitmap = null;
					try {
						// Any exception thrown while decoding leaves bitmap null and is reported
						// as a failure.
						bitmap = TorvivexBitmapFactory.decodeFile(fPath, thumbPath, mContext, width, height, compress);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(bitmap!=null){
						postImg(viewTag, bmpTag, imgUrl, bitmap, loadListener);	
					}else{
						postFailed(viewTag, imgUrl, null, loadListener);
					}
					sMap.remove(viewTag);
				}
		}else{
			postFailed(viewTag, imgUrl, null, loadListener);
			sMap.remove(viewTag);
		}



	}
	
	
	private void postImg(final Object viewTag,final Object bmpTag, final String imgUrl,
															final Bitmap bitmap,final ImageLoadingListener loadListener) {

		softCache.put(bmpTag, new SoftReference<Bitmap>(bitmap));
		
		handler.post(new Runnable() {
			@Override
			public void run() {		
				loadListener.onLoadingComplete(viewTag, imgUrl, bitmap);

			}
		});
	}
	
	/**
	 * Every call in this class passes null as failReason.
	 */
	private void postFailed(final Object viewTag,final String url,final FailReason failReason,final ImageLoadingListener loadListener) {

		handler.post(new Runnable() {
			@Override
			public void run() {
				loadListener.onLoadingFailed(viewTag, url, failReason);
			}
		});
	}

	
}
