/*
 * Process-wide cache of photo and thumbnail objects in a single map, keyed by file ID for photos
 * and by "fileID_width_height" for thumbnails. Lookups create and load any missing entry. A bitmap
 * given directly gets a temporary numeric ID, which replacePhotoFileID can swap for another.
 */
package am.imsdk.model.serverfile.image;

import am.imsdk.model.IMParamJudge;
import am.imsdk.t.DTLog;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public final class IMImagesMgr {

	/**
	 * Double-checked locking; volatile ensures other threads see the fully constructed instance
	 * once they skip the lock.
	 */
	private static volatile IMImagesMgr sSingleton;
	private HashMap mMapImages = new HashMap();
	
	private IMImagesMgr()
	{
		
	}
	
	public static IMImagesMgr getInstance()
	{
		if ( sSingleton == null )
		{
			synchronized (IMImagesMgr.class)
			{
				if ( sSingleton == null )
				{
					sSingleton = new IMImagesMgr();
				}
			}        	
        }
		
		return sSingleton;
	}
	
	public final IMImagePhoto getPhoto(Bitmap bitmap)
	{
		// The bitmap is encoded up front so the photo carries bytes, and saveFile can then write
		// them without encoding again.
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
		
		byte[] buffer = outputStream.toByteArray();
		
		IMImagePhoto photo = new IMImagePhoto();
		
		// Picks the first numeric ID from "0" up with no file on disk and no cached entry; if all
		// 100000 are taken, the last one is reused.
		for (int i = 0; i < 100000; i++)
		{
			photo.mFileID = new StringBuilder().append(i).toString();
			
			if (!photo.isLocalFileExist() && null == this.mMapImages.get(photo.mFileID))
			{
				break;
			}
		}
		
		photo.setBitmap(bitmap);
		photo.setBuffer(buffer);
		
		this.mMapImages.put(photo.mFileID, photo); // 暂存在内存中，暂时不保存硬盘
		
		return photo;
	}
	
	public final IMImagePhoto getPhoto(String fileID)
	{
		IMImagePhoto result;

		do
		{
			if (!IMParamJudge.isFileIDLegal(fileID))
			{
				DTLog.e("!IMParamJudge.isFileIDLegal(fileID),fileID=" + fileID);
				result = null;
				break;
			}
			
			result = (IMImagePhoto) this.mMapImages.get(fileID);
			if (null != result)
			{
				if (!(result instanceof IMImagePhoto))
				{
					DTLog.e("!(photo instanceof IMImagePhoto)");
					result = null;
					break;
				}
				
				break;
			}

			result = new IMImagePhoto();
			result.mFileID = fileID;
			
			// The load result is ignored, so a photo with no file is still cached and returned
			// with empty caches.
			result.readFromFile();
			
			this.mMapImages.put(fileID, result);
		}
		while (false);
		
		return result;
	}

	public final IMImageThumbnail getThumbnail(String fileID, int width, int height) 
	{
		IMImageThumbnail result;

		do
		{
			if (0 == fileID.length()) 
			{
				DTLog.e("fileID.length() == 0");
				result = null;
				break;
			}
			
			if (0 == width) 
			{
				DTLog.e("width == 0");
				result = null;
				break;
			}
			
			if (0 == height) 
			{
				DTLog.e("height == 0");
				result = null;
				break;
			}
			
			// Example: "abc" at 100x80 is cached under "abc_100_80"; unlike getPhoto, the ID is
			// only checked for being empty.
			final String key = new StringBuilder().append(fileID).append("_").append(width).append("_").append(height).toString();
			
			result = (IMImageThumbnail) this.mMapImages.get(key);
			if (null != result) 
			{
				if (!(result instanceof IMImageThumbnail)) 
				{
					DTLog.e("!(thumbnail instanceof IMImageThumbnail)");
					result = null;
					break;
				}
				
				break;
			}
			
			result = new IMImageThumbnail();
			result.mFileID = fileID;
			result.mWidth = width;
			result.mHeight = height;
			
			result.readFromFile();
			
			this.mMapImages.put(key, result);
		} while (false);
		
		return result;
	}
	
	public final void replacePhotoFileID(String oldFileID, String newFileID)
	{
		do
		{
			if (null == oldFileID || 0 == oldFileID.length())
			{
				DTLog.e("oldFileID == null || oldFileID.length() == 0");
				break;
			}
			
			if (!IMParamJudge.isFileIDLegal(newFileID))
			{
				DTLog.e("!IMParamJudge.isFileIDLegal(newFileID),newFileID=" + newFileID);
				break;
			}
			
			// The old ID must also pass getPhoto's legality check, or nothing changes.
			IMImagePhoto imImagePhoto = this.getPhoto(oldFileID);
			
			if (null == imImagePhoto)
			{
				DTLog.e("photo == null");
				break;
			}
			
			// The old key keeps a null value, so a later getPhoto with that ID builds and loads a
			// fresh photo. Only the in-memory entry is renamed: a file saved under the old ID is
			// not moved, and later paths come from the new ID.
			this.mMapImages.put(oldFileID, null);
			
			imImagePhoto.mFileID = newFileID;
			this.mMapImages.put(newFileID, imImagePhoto);
		}
		while (false);
	}
}
