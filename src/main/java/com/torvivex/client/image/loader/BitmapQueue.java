/*
 * Runs bitmap decoding in the background: callers queue BitmapDecodeOptions, and each Decode task
 * calls TorvivexBitmapFactory.decodeFile with the options' paths, size and compress mode, then
 * hands the bitmap and the attached DownloadOptions to the options' callback.
 */
package com.torvivex.client.image.loader;

import android.graphics.Bitmap;

import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.download.DownloadOptions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapQueue {
    private static final BitmapQueue instance = new BitmapQueue();

    private BitmapQueue() {}

    public static BitmapQueue getInstance() {
        return instance;
    }
    
    /**
     * A single thread, so queued decodes run one at a time in submission order, and callbacks run
     * on that thread.
     */
    private ExecutorService exeService = Executors.newSingleThreadExecutor();
    
    public interface DecodeCallback {
        public void decode(Bitmap bitmap, DownloadOptions downloadOp);
    }
    
    public void queue(BitmapDecodeOptions options) {
        exeService.execute(new Decode(options));
    }
    
    class Decode implements Runnable {
        BitmapDecodeOptions options = null;
        
        public Decode(BitmapDecodeOptions op) {
            options = op;
        }
        
        @Override
        public void run() {
            Bitmap bitmap = null;
            try {
                bitmap = TorvivexBitmapFactory.decodeFile(options.fPath, options.thumbPath, options.mContext, options.mWidth, options.mHeight, options.compress);
                options.callback.decode(bitmap, options.downloadOp);
            } catch (Exception e) {
                // A decode that throws still reaches the callback, with a null bitmap, so the
                // caller can report failure.
                if (options != null) {
                    options.callback.decode(bitmap, options.downloadOp);
                }
                e.printStackTrace();
            }
        }
    }
}
