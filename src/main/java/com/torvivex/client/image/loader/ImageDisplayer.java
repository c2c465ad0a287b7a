/*
 * Shows a local picture as a thumbnail for an AddPicItemBean. displayImage marks the path busy in
 * sMap, then on executorService either reuses a soft-cached thumbnail or decodes the file and
 * scales it to getThumb_bmp_w. It caches the thumbnail under the path and recycles the full-size
 * bitmap. Success reaches the listener through handler, while failures are reported directly on
 * the worker thread.
 */
package com.torvivex.client.image.loader;

import android.content.Context;
import android.graphics.Bitmap;

import com.torvivex.client.activity.R;
import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.listener.SimpleImageDisplayingListener;
import com.torvivex.client.util.BitmapUtil;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * 加载图片，调用的地方较多，使用单例模式
 * 比如：sdcard下载目录，图片（头像，图片），从网络获取后放至内存中的相应处理
 */
public class ImageDisplayer extends BasicAsyncImgLoader{
    private static final ImageDisplayer instance = new ImageDisplayer();
    
    private ImageDisplayer() {}
    
    public static ImageDisplayer getInstance() {
        return instance;
    }
    
    /**
     * 初始化Context
     * @param context
     */
    public void init(Context context) {
    	initBaseLoader(context);
    }
    
    /**
     * Zero means unset, and getThumb_bmp_w then falls back to a dimension resource.
     */
    private int thumb_bmp_w;
    /**
     * 获取图片
     * @param picItem 图片bean
     * @param loadListener 图片异步加载监听器
     */
    public void displayImage(final AddPicItemBean picItem, final SimpleImageDisplayingListener loadListener){
        // Keyed by file path: a second call for a path that is still loading is ignored without a
        // callback.
        if (!sMap.containsKey(picItem.getPicPath())){
            sMap.put(picItem.getPicPath(), picItem.getPicPath());
            loadListener.onLoadingStarted(picItem);
            
            // The Thread object serves only as a Runnable handed to executorService; it is never
            // started itself.
            Thread displayImgTask = new Thread(new Runnable(){
                public void run() {
                    Bitmap bmp = null;
                    try{
                        Bitmap thump = null;
                        SoftReference<Bitmap> softBmp = softCache.get(picItem.getPicPath());
                        if(softBmp != null){//内存中有图存在
                            thump = softBmp.get();
                            if(thump != null){
                                // A recycled cached bitmap is not posted, and the task ends there.
                                if(!thump.isRecycled()){
                                    postImg(picItem, thump, loadListener);
                                }
                                return;
                            }
                        }
                        File pFile = new File(picItem.getPicPath());
                        if(pFile.exists()){
                            try{
                                bmp = BitmapUtil.decodeFile(picItem.getPicPath());
                                // The full bitmap bmp only serves as the source for the thumbnail;
                                // it is recycled in the finally block, while the thumbnail is what
                                // gets posted and cached.
                                thump = BitmapUtil.createThumbByBitmap(bmp, getThumb_bmp_w());
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            if(thump == null){
                                loadListener.onLoadingFailed(picItem, null);
                                return;
                            }
                            postImg(picItem, thump, loadListener);
                            softCache.put(picItem.getPicPath(), new SoftReference<Bitmap>(thump));
                        }else{
                            loadListener.onLoadingFailed(picItem, null);
                        }
                    }finally{
                        // Runs on every exit, including the early cache-hit return, so the path is
                        // always released from sMap.
                        if(bmp != null){
                            bmp.recycle();
                        }
                        sMap.remove(picItem.getPicPath());
                        System.gc();
                    }                       
                }
            });
            
            executorService.submit(displayImgTask);
        }
    }
   
    private void postImg(final AddPicItemBean picItem, final Bitmap bmp, final SimpleImageDisplayingListener loadListener){
        handler.post(new Runnable() {
            public void run() {
                loadListener.onLoadingComplete(picItem, bmp);
            }
        });
    }
    public int getThumb_bmp_w() {
        if(thumb_bmp_w == 0){
            // Reads resources through mContext, so init must have run first.
            return mContext.getResources().getDimensionPixelSize(R.dimen.add_pic_item_w);
        }
        
        return thumb_bmp_w;
    }
    /**
     * Passing 0 restores the resource default.
     */
    public void setThumb_bmp_w(int thumb_bmp_w) {
        this.thumb_bmp_w = thumb_bmp_w;
    }
}
