/*
 * Decodes the downloaded bytes into a Bitmap and stores it, with the raw bytes, in an IMImagesMgr
 * record that it then saves. A non-zero thumbWidth selects a thumbnail record, and its sign also
 * picks the request path.
 */
package am.imsdk.action.download;

import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImageThumbnail;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.t.DTLog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片下载器，支持缩略图下载
 */
public final class ImageDownloader extends FileDownloader {
	/** 下载的图片缩略图宽 */
    public int thumbWidth;
	
	/** 下载的图片缩略图高 */
    public int thumbHeight;
    
    /** 图片 */
    public Bitmap bitmap;
    
	@Override
	public final void onDataReceived() 
	{
        // A missing or empty download stores nothing and leaves bitmap as it was.
        if(buffer == null)
        {
            DTLog.e("mBuffer == null");
            return;
        }
        if(buffer.length == 0)
        {
            DTLog.e("mBuffer.length == 0");
            return;
        }
        // 存储文件内容
        
        DTLog.d("mBuffer.length:" + buffer.length);
        // decodeByteArray returns null for bytes it cannot decode; that case is only logged and
        // nothing is saved.
        bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        
        if(bitmap == null)
        {
            DTLog.e("mBitmap == null");
        }
        else if(thumbWidth != 0)
        {
        	// The thumbnail record is keyed by file ID and both sizes.
        	IMImageThumbnail image = IMImagesMgr.getInstance().getThumbnail(fileId, thumbWidth, thumbHeight);
        	image.setBitmap(bitmap);
        	image.setBuffer(buffer);
        	image.saveFile();
        }
        else
        {
        	IMImagePhoto image = IMImagesMgr.getInstance().getPhoto(fileId);
        	image.setBitmap(bitmap);
        	image.setBuffer(buffer);
        	image.saveFile();
        }
	}
    
    @Override
    protected final String buildUrl()
    {
    	// Width 0 uses the parent's /file/download path, a positive width /file/image, and a
    	// negative width /file/download again.
    	if(thumbWidth==0)
    		return super.buildUrl();
    	else
    	{
    		String api = thumbWidth>0?"image":"download";
    		return "http://" + fileHost("file.chatservice.example:8889") + "/file/" + api;
    	}
    }
}
