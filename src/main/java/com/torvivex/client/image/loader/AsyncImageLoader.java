/*
 * Loads a bitmap for a view key, returning it at once from the shared soft-reference cache or else
 * resolving it on executorService. The background path uses a thumbnail file on external storage,
 * a full file scaled to the requested size, or a download into a temporary file that goes into the
 * disk cache and is then decoded; with no SD card it decodes a network stream in memory. Results
 * reach the ImageLoadingListener through handler, and successes also fill softCache under bmpTag.
 * sMap marks view keys with a load in flight, and downMap holds one DownloadOptions per URL so
 * requests for the same image join one download.
 */
package com.torvivex.client.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory.CompressType;
import com.torvivex.client.download.DownloadOptions;
import com.torvivex.client.download.TorvivexDownload;
import com.torvivex.client.download.TorvivexDownload.DownStatus;
import com.torvivex.client.download.TorvivexDownloadListener;
import com.torvivex.client.download.TorvivexSimpleDownloadListener;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.loader.BitmapQueue.DecodeCallback;
import com.torvivex.client.listener.ImageLoadingListener;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.DiskCacheManager;
import com.torvivex.client.util.FileUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;

/**
 * 加载图片，调用的地方较多，使用单例模式
 * 比如：sdcard下载目录，图片（头像，图片），从网络获取后放至内存中的相应处理
 */
public class AsyncImageLoader extends BasicAsyncImgLoader {
    /**
     * Created eagerly; every caller shares its caches and in-flight maps.
     */
    private static final AsyncImageLoader instance = new AsyncImageLoader();
    
    private AsyncImageLoader() {
        // Touches the disk cache singleton so it exists before any download calls
        // addBitmapToDiskCache.
        DiskCacheManager.getInstance();
    }
    
    public static AsyncImageLoader getInstance() {
        return instance;
    }
    
    /**
     * 初始化Context
     * @param context
     */
    public void initImageLoader(Context context) {
    	// Call before loading: the load paths read mContext from the base class, and this class
    	// never sets it itself.
    	initBaseLoader(context);
    }

    /**
     * 获取图片
     * @param viewTag 页面标识
     * @param bmpTag 图片缓存的 key
     * @param imgUrl 图片url
     * @param compress 图片处理方式
     * @param thumbSuffix 缩略图后缀
     * @param width 图片缩放后的宽
     * @param height 图片缩放后的高
     * @param queue 是否在解码队列中解码
     * @param loadListener 图片异步加载监听器
     * @return 图片内容
     */
    public Bitmap imageLoader(final Object viewTag, Object bmpTag, String imgUrl,final CompressType compress,
		final String thumbSuffix,final int width,final int height,boolean queue, final ImageLoadingListener loadListener){
    	// Defaults imgType to 1, so files go under /pic/image rather than /pic/headicon.
    	return imageLoader(viewTag, bmpTag, imgUrl, compress, thumbSuffix,1, width, height, queue, loadListener);
    }

    /**
     * 获取图片
     * @param viewTag 页面标识
     * @param imgUrl 图片url
     * @param compress 图片处理方式
     * @param thumbSuffix 缩略图后缀
     * @param width 图片缩放后的宽
     * @param height 图片缩放后的高
     * @param loadListener 图片异步加载监听器
     * @return 图片内容
     */
    public Bitmap imageLoader(final Object viewTag, String imgUrl,final CompressType compress,
		final String thumbSuffix,final int width,final int height,final ImageLoadingListener loadListener){
    	// Uses the URL itself as the cache key, decodes inline (queue false) and stores under
    	// /pic/image.
    	return imageLoader(viewTag, imgUrl, imgUrl, compress, thumbSuffix,1, width, height, false, loadListener);
    }

    
    /**
     * 获取图片
     * @param viewTag 页面标识
     * @param imgUrl 图片url
     * @param compress 图片处理方式
     * @param thumbSuffix 缩略图后缀
     * @param width 图片缩放后的宽
     * @param height 图片缩放后的高
     * @param loadListener 图片异步加载监听器
     * @return 图片内容
     */
    public Bitmap imageLoader(final Object viewTag, String imgUrl,final CompressType compress,
		final String thumbSuffix,final int width,final int height,boolean queue, final ImageLoadingListener loadListener){
    	// Like the overload above, but the caller chooses BitmapQueue decoding; the cache key is
    	// still the URL.
    	return imageLoader(viewTag, imgUrl, imgUrl, compress, thumbSuffix,1, width, height, queue, loadListener);
    }

    /**
     * 获取图片
     * @param viewTag 页面标识
     * @param imgUrl 图片url
     * @param compress 图片处理方式
     * @param thumbSuffix 缩略图后缀
     * @param width 图片缩放后的宽
     * @param height 图片缩放后的高
     * @param loadListener 图片异步加载监听器
     * @return 图片内容
     */
    public Bitmap imageLoader(final Object viewTag, String imgUrl,final CompressType compress,
		final String thumbSuffix,final int type,final int width,final int height,boolean queue, final ImageLoadingListener loadListener){
    	// Exposes imgType: 0 selects the /pic/headicon directory, any other value /pic/image.
    	return imageLoader(viewTag, imgUrl, imgUrl, compress, thumbSuffix,type, width, height, queue, loadListener);
    }

    /**
     * bmpTag 与 imgUrl 的功能有些类似,多作为image缓存的 key;
     * 比如: 会员卡列表的logo,eg：imgUrl =logoUrlA , bmpTag = brandIdB;
     * */
    public Bitmap imageLoader(final Object viewTag, Object bmpTag, String imgUrl,final CompressType compress,
		final String thumbSuffix,final int imgType,final int width,final int height,boolean queue, final ImageLoadingListener loadListener){
    	// Fires on the calling thread before the cache check, so a cache hit gets onLoadingStarted
    	// but no onLoadingComplete; the caller uses the returned bitmap instead.
    	loadListener.onLoadingStarted(viewTag, imgUrl);
    	final boolean	_queue = queue;
    	final Object	viewKey = viewTag;
        SoftReference<Bitmap> imgSoft = null;
        // A null bmpTag skips the memory cache and always goes to the background path.
        if (bmpTag != null) {
            imgSoft = softCache.get(bmpTag);
        }
        if (imgSoft != null) {
            final Bitmap bitmap = imgSoft.get();
            // The garbage collector may have cleared the soft reference, and then the image is
            // loaded again.
            if (bitmap != null) {
                return bitmap;
            }
        }
        
		// Everything below runs on executorService; this method then returns null, and the result
		// arrives only through loadListener.
		executorService.submit(new Runnable() {
			public void run() {
				// A view key already in sMap means a load for that view is in flight, and this
				// request is dropped with no callback at all.
				if(!sMap.containsKey(viewKey)){
				    if (TextUtils.isEmpty(imgUrl)) {
						postFailed(viewKey, imgUrl, null, loadListener);
			            return;
				    }
				    // Marks the view busy; each branch below removes the key when its work ends or
				    // is handed off.
				    sMap.put(viewKey, null);
				    
				    // The file name is the URL's String.hashCode in decimal, so the same URL maps
				    // to the same file across calls and sizes.
				    String fName = String.valueOf(imgUrl.hashCode());
				    String fPath = null;
				    String thumbPath = null;
				    if (CommonUtil.hasSDCard()) {
				    	// imgType 0 keeps files under /pic/headicon, any other value under
				    	// /pic/image; fName is the same in both.
				    	if (imgType == 0) {
				    		fPath = FileManager.getTorvivexSDFilePath("/pic/headicon", fName);
				    	} else {
				    		fPath = FileManager.getTorvivexSDFilePath("/pic/image", fName);
				    	}
				    	// With a suffix, a thumbnail file at fPath + thumbSuffix is preferred;
				    	// e.g. fPath .../pic/image/12345 with suffix _s gives
				    	// .../pic/image/12345_s.
				    	if (thumbSuffix != null) {
				    		thumbPath = fPath + thumbSuffix;
                        	File thumbFile = new File(thumbPath);
                        	if (thumbFile.exists()) {
                        	    // The thumbnail is decoded as is: the queued path passes
                        	    // CompressType.TYPE_0 with no width or height, and the inline path
                        	    // uses BitmapUtil.decodeFile.
                        	    if (_queue) {
                        	        BitmapDecodeOptions options = new BitmapDecodeOptions.Builder()
                                    .fPath(thumbPath).compress(CompressType.TYPE_0).context(mContext)
                                    .callback(new DecodeCallback() {
                                        @Override
                                        public void decode(Bitmap bitmap, DownloadOptions downloadOp) {
                                            if (bitmap != null) {
                                                postImg(viewKey, bmpTag, imgUrl, bitmap, loadListener);
                                            } else {
                                                postFailed(viewKey, imgUrl, null, loadListener);
                                            }
                                            // Removed only when the queued decode finishes, so the
                                            // view stays busy while it waits on BitmapQueue.
                                            sMap.remove(viewKey);
                                        }
                                    }).builder();
                        	        BitmapQueue.getInstance().queue(options);
                        	    } else {
                                    Bitmap bitmap = BitmapUtil.decodeFile(thumbPath);
                                    if (bitmap != null) {
                                        postImg(viewKey, bmpTag, imgUrl, bitmap, loadListener);
                                    } else {
                                        postFailed(viewKey, imgUrl, null, loadListener);
                                    }
                                    sMap.remove(viewKey);
                        	    }
                            } else {
                            	// No thumbnail on disk yet, so the full file is used, and
                            	// decodeFile downloads it if it is absent.
                            	decodeFile(viewKey, bmpTag, imgUrl, compress, fPath, 
                            			thumbPath, imgType, width, height, _queue, loadListener);
                            }
                        } else {
                        	// Without a suffix, thumbPath stays null and only the full file is
                        	// considered.
                        	decodeFile(viewKey, bmpTag, imgUrl, compress, fPath, 
                        			thumbPath, imgType, width, height, _queue, loadListener);
                        }
				    } else {
				        // No SD card: nothing is written to disk; the image is streamed through
				        // the proxy from HttpDataUtil with the stored Referer header and scaled in
				        // memory.
				        InputStream ipStream = null;
		                try {
		                	URL url = new URL(imgUrl);
		                	URLConnection con = url.openConnection(HttpDataUtil.getProxy(mContext));
		                	con.setRequestProperty("Referer", SharedPreUtil.getReferer(mContext));
		                    ipStream = con.getInputStream();
		                    if (ipStream != null) {
		                        Bitmap bitmap = BitmapUtil.getBitmapFromStream(ipStream);
		                        if (bitmap != null) {
		                            // Scales the raw stream bitmap to width x height with the
		                            // requested compress mode; a null result falls through to
		                            // postFailed.
		                            Bitmap icon = TorvivexBitmapFactory.decodeBitmap(bitmap, mContext, width, height, compress);
		                            if (icon != null) {
		                                postImg(viewKey, bmpTag, imgUrl, icon, loadListener);
	                                    // Returning here still runs the finally block, so the
	                                    // stream is closed and the view key released.
	                                    return;
		                            }
		                        }
		                    }
		                    // Reached when the stream, the raw bitmap or the scaled bitmap is
		                    // null.
		                    postFailed(viewKey, imgUrl, null, loadListener);
		                } catch(Exception e) {
		                    postFailed(viewKey, imgUrl, null, loadListener);
		                    e.printStackTrace();
		                } finally {
		                    FileUtil.ipStreamClose(ipStream);
		                    // Releases the view key on success, failure and exception alike.
		                    sMap.remove(viewKey);
		                }
					}
				}
			}
		});
        
        return null;
    }

    /**
     * Runs on executorService: decodes an existing full-size file at fPath, passing thumbPath on
     * to TorvivexBitmapFactory, or starts a download when the file is missing; it takes over
     * removing viewTag from sMap.
     */
    private void decodeFile(final Object viewTag, final Object bmpTag, final String imgUrl, 
    		final CompressType compress, final String fPath, 
    		final String thumbPath, final int imgType,  final int width, final int height,
    		final boolean queue, final ImageLoadingListener loadListener) {
    	File file = new File(fPath);
    	if (file.exists()) {
    		//decode bitmap and callback on here ...
    		if (queue) {
    			BitmapDecodeOptions options = new BitmapDecodeOptions.Builder()
	    	    .fPath(fPath).thumbPath(thumbPath)
	    	    .context(mContext)
	    	    .width(width).height(height).compress(compress)
	    	    .callback(new DecodeCallback() {
					@Override
					public void decode(Bitmap bitmap, DownloadOptions downloadOp) {
		    			if (bitmap != null) {
			    		    postImg(viewTag, bmpTag, imgUrl, bitmap, loadListener);
			    		} else {
			    		    postFailed(viewTag, imgUrl, null, loadListener);
			    		}
					    // Released in the callback so the view stays busy until the queued decode
					    // completes.
					    sMap.remove(viewTag);
					}
				}).builder();
	    	    BitmapQueue.getInstance().queue(options);
	    	} else {
	    		Bitmap bitmap = null;
	    		try{
	    		    // Exceptions are caught here so they end as a postFailed instead of escaping
	    		    // the executor task.
	    		    bitmap = TorvivexBitmapFactory.decodeFile(fPath, thumbPath, mContext, width, height, compress);
	    		} catch(Exception e) {
	    			e.printStackTrace();
	    		}
	    		if (bitmap != null) {
	    		    postImg(viewTag, bmpTag, imgUrl, bitmap, loadListener);
	    		} else {
	    		    postFailed(viewTag, imgUrl, null, loadListener);
	    		}
	    	    sMap.remove(viewTag);
	    	}
		} else {
		    //try to download image from net,
		    //download
		    downloadPic(viewTag, bmpTag, imgUrl, file, thumbPath, compress, imgType, width, height, queue, loadListener);
			// The key is released as soon as the download is handed to downloadService, so later
			// requests for this view may start; downMap, not sMap, keeps them from duplicating the
			// download.
			sMap.remove(viewTag);
		}
    }
    
    /**
     * Runs on downloadService. If downMap already holds options for imgUrl, this request's
     * listener joins them and the current state is replayed; otherwise a new download into /tmp
     * blocks this thread, the file goes to the disk cache and is decoded, and ONDECODECOMPLETE or
     * ONFAIL is broadcast to the registered listeners.
     */
    private void downloadPic(final Object viewTag, final Object bmpTag, final String imgUrl, final File targetFile, final String thumbPath, 
            final CompressType compress, final int type, final int width, final int height, final boolean queue, final ImageLoadingListener loadListener) {
		downloadService.submit(new Runnable() {
			public void run() {
        	    // One listener per request; it carries this request's viewTag, bmpTag and decode
        	    // settings, so each view that joins a shared download decodes at its own size.
        	    final TorvivexDownloadListener downloadListener = new TorvivexSimpleDownloadListener() {
			        // Last percentage reported, so progress is posted only when the whole percent
			        // changes.
			        int last_p = 0;
                    // Left empty: the image is delivered when decoding completes, not when
                    // downloading completes.
                    @Override
                    public void onDownloadComplete(final String uri, final File file) {
                    }    

                    @Override
                    public void onDecodeComplete(String uri, File file) {
                        System.out.println("onDecodeComplete==>" + uri);
                        // When the decode succeeded, the downloading request has already put its
                        // bitmap in softCache under its bmpTag and reuses it here; listeners with
                        // another bmpTag, or a cleared reference, decode the file themselves.
                        SoftReference<Bitmap> imgSoft = softCache.get(bmpTag);
                        if (imgSoft != null) {
                            Bitmap bitmap = imgSoft.get();
                            if (bitmap != null) {
                                postImg(viewTag, bmpTag, imgUrl, bitmap, loadListener);
                                return;
                            }
                        }
                        try {
                            // The exception path also broadcasts targetFile, so a target that was
                            // never written ends here as a failure.
                            if (file.exists()) {
                                if (queue) {
                                    BitmapDecodeOptions options = new BitmapDecodeOptions.Builder()
                                    .fPath(file.getPath()).thumbPath(thumbPath).context(mContext)
                                    .width(width).height(height).compress(compress)
                                    .callback(new DecodeCallback() {
                                        @Override
                                        public void decode(Bitmap bitmap, DownloadOptions downloadOp) {
                                            // No sMap cleanup is needed here; decodeFile released
                                            // the key when it handed off the download.
                                            if (bitmap != null) {
                                                postImg(viewTag, bmpTag, imgUrl, bitmap, loadListener);
                                            } else {
                                                postFailed(viewTag, imgUrl, null, loadListener);
                                            }
                                        }
                                    }).builder();
                                    BitmapQueue.getInstance().queue(options);
                                } else {
                                    Bitmap bitmap = TorvivexBitmapFactory.decodeFile(file.getPath(), thumbPath, mContext, width, height, compress);
                                    if (bitmap != null) {
                                        postImg(viewTag, bmpTag, imgUrl, bitmap, loadListener);
                                    } else {
                                        postFailed(viewTag, imgUrl, null, loadListener);
                                    }
                                }
                            } else {
                                postFailed(viewTag, imgUrl, null, loadListener);
                            }
                        } catch(Exception e) {
                            postFailed(viewTag, imgUrl, null, loadListener);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDownloadStarted(String uri) {
                        // Posted through handler, the same route as the other listener callbacks.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadListener.onLoadingStarted(viewTag, uri);
                            }
                        });
                    }

                    @Override
                    public void onDownloadSize(final String uri, final long total, long size) {
                        // Worked example: total 2000 and size 500 give 25; a zero total reports 0
                        // instead of dividing by zero. size*100 is computed as a long before the
                        // division.
                        int this_p = (total == 0) ? 0 : (int)(size*100/total);
                        // Skips the post when the whole percent is unchanged, e.g. 500 and then
                        // 510 bytes of 2000 both give 25.
                        if (this_p != last_p) {
                            last_p = this_p;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Reads the field last_p when the posted runnable runs, which
                                    // may be a later value if progress moved on in the meantime.
                                    loadListener.onLoadingSize(viewTag, uri, total, last_p);
                                }
                            });
                        }
                    }

                    @Override
                    public void onDownloadFailed(String uri, FailReason failReason) {
                        // Passes on the URI and FailReason from the download layer rather than
                        // imgUrl.
                        postFailed(viewTag, uri, failReason, loadListener);
                    }
                };
                
        		//download start....
                DownloadOptions options = null;
        		// downMap is keyed by URL, so different views or sizes asking for the same URL
        		// share one download.
        		Object ob = downMap.get(imgUrl);
        		if (ob != null && ob instanceof DownloadOptions) {
        		    options = (DownloadOptions)ob;
        		}
        		
        	    if (options != null) {
        	        // 已在下载中，注册监听并通知当前进度
        	        options.registerReceiver(viewTag, downloadListener);
        	        // Joining a running download: progress is replayed from the temp file's
        	        // current size against the expected length, e.g. fLength 4000 with 1000 bytes
        	        // on disk reports 25.
        	        File tmpFile = new File(options.getFPath());
        	        // At ONSTART there is no size to report yet, so only onDownloadStarted is
        	        // replayed.
        	        if (options.getDownStatus() == DownStatus.ONSTART) {
        	            downloadListener.onDownloadStarted(imgUrl);
        	        } else {
        	            downloadListener.onDownloadSize(imgUrl, options.getfLength(), tmpFile.length());
        	        }
				} else {
        		    //temp file name , downing on tmp dir
        	        //每个文件单独标识 .tmp 文件，不同尺寸图片对应tmp文件相同，
        	        //下载完毕，加至内容页面image目录
        	        String tmpFilePath = FileManager.getTorvivexSDFilePath("/tmp", targetFile.getName());
        	        // The temp file reuses targetFile's name under /tmp, so head-icon and image
        	        // requests for the same URL share one temp path.
        	        options = new DownloadOptions.Builder()
        	        .context(mContext).uri(imgUrl)
        	        .fPath(tmpFilePath)
        	        .build();
        	        options.registerReceiver(viewTag, downloadListener);
        	        // Stored before the download starts so concurrent requests for the same URL
        	        // find it and attach their listeners.
        	        downMap.put(imgUrl, options);
        		    // Blocks this downloadService thread until the download returns; a null or
        		    // missing file is sent as ONFAIL below.
        		    File tmpFile = TorvivexDownload.download(mContext, options);
        		    try {
        		    	if (tmpFile != null && tmpFile.exists()) {
        		    		//做临时图片缓存，磁盘缓存,用户快速响应缓存的图片
        		    		if (DiskCacheManager.getInstance().addBitmapToDiskCache(tmpFilePath, targetFile.getPath(), type)) {
        		    			// Decoding happens only when the disk cache accepted the file and
        		    			// the target exists with the same length as the temp file.
        		    			if(targetFile.exists() && targetFile.length()==tmpFile.length()){
	        		    		    if (queue) {
	        		    		        BitmapDecodeOptions decodeOp = new BitmapDecodeOptions.Builder()
	                		    		.fPath(targetFile.getPath()).thumbPath(thumbPath)
	                		    		.context(mContext)
	                		    		.width(width).height(height).compress(compress)
	                		    		.downloadOp(options)
	                		    		.callback(new DecodeCallback() {
	                		    		    @Override
	                		    		    public void decode(Bitmap bitmap, DownloadOptions downloadOp) {
	                		    		        // Caches under the downloading request's bmpTag
	                		    		        // before broadcasting, so that request's
	                		    		        // onDecodeComplete finds the bitmap in softCache.
	                		    		        if (bitmap != null) {
	                		    		            softCache.put(bmpTag, 
	                		    		                new SoftReference<Bitmap>(bitmap));
	                		    		        }
	                		    		        // downloadOp is the options given to the builder
	                		    		        // through downloadOp(options), carried through
	                		    		        // BitmapQueue to this callback.
	                		    		        if (downloadOp != null) {
	                		    		            downloadOp.sendBroadcast(DownStatus.ONDECODECOMPLETE, imgUrl, targetFile, 0, 0, null);
	                		    		        }
	                		    		    }
	                		    		}).builder();
	        	        		        
	        		    		        BitmapQueue.getInstance().queue(decodeOp);
	        		    		    } else {
	        		    		        Bitmap bitmap = TorvivexBitmapFactory.decodeFile(targetFile.getPath(), thumbPath, mContext, width, height, compress);
	        		    		        if (bitmap != null) {
	        		    		            softCache.put(bmpTag, 
	        		    		                new SoftReference<Bitmap>(bitmap));
	        		    		        }
	        		    		        // Broadcast even when the inline decode returned null;
	        		    		        // each listener then tries the file itself.
	        		    		        options.sendBroadcast(DownStatus.ONDECODECOMPLETE, imgUrl, targetFile, 0, 0, null);
	        		    		    }
	        		    		    
	        		    		    //删除临时文件
	        		    		    tmpFile.delete();
        		    			}
        		    		}
        		    	} else {
        		    		//call onDownloadFailed ....
        		    		options.sendBroadcast(DownStatus.ONFAIL, imgUrl, null, 0, 0, null);
        		    	}
        		    }catch (Exception e) {
        		        // On an exception the completion broadcast is still sent with targetFile,
        		        // so listeners check the file and either decode it or report failure.
        		        options.sendBroadcast(DownStatus.ONDECODECOMPLETE, imgUrl, targetFile, 0, 0, null);
                        e.printStackTrace();
                    } finally {
        		        // Removed on every outcome, so the next request for this URL starts a
        		        // fresh download.
        		        downMap.remove(imgUrl);
        		    }
        		}
			}
		});
    }
    
    /**
     * Caches under bmpTag on the worker thread, then delivers the bitmap through handler.
     */
    private void postImg(final Object viewTag, final Object bmpTag, final String imgUrl, final Bitmap bitmap, 
    		final ImageLoadingListener loadListener){
    	softCache.put(bmpTag, new SoftReference<Bitmap>(bitmap));
		handler.post(new Runnable() {
			public void run() {
				loadListener.onLoadingComplete(viewTag, imgUrl, bitmap);
			}
		});
    }
    
    /**
     * Touches neither softCache nor sMap; callers release sMap themselves.
     */
    private void postFailed(final Object viewTag, final String url, final FailReason failReason, final ImageLoadingListener loadListener){
    	handler.post(new Runnable() {
			public void run() {
    			loadListener.onLoadingFailed(viewTag, url, failReason);
			}
		});
    }
    
	/**
	 * Drops only the memory entry; files on disk stay. A null tag or a missing entry does nothing.
	 */
	public void delCache(Object bmpTag) {
		if(bmpTag != null){
		    SoftReference<Bitmap> imgSoft = softCache.get(bmpTag);
	        if (imgSoft != null) {
	        	softCache.remove(bmpTag);
	        }
		}
	}
}
