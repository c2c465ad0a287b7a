/*
 * Holds a scaled copy of an image at a fixed width and height, named by file ID plus size, with
 * the same soft-reference caching of bytes and bitmap that the full photo uses. When no thumbnail
 * file exists, readFromFile builds one and saves it. It scales the full photo from IMImagesMgr or,
 * failing that, a larger thumbnail listed in the per-ID IMThumbnailInfo record. saveFile writes
 * the thumbnail and, when it has to encode a bitmap, adds its size to that record. mFileID, mWidth
 * and mHeight must all be set before any path-based call.
 */
package am.imsdk.model.serverfile.image;

import am.imsdk.util.JsonFileModel;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;

public final class IMImageThumbnail extends JsonFileModel {
	
	public IMImageThumbnail()
	{
		this.addDirectory("II");
		this.addDecryptedDirectory("IMImage");
	}
	
	public String mFileID = "";
	
	private SoftReference mBitmapReference = new SoftReference(null);
	private SoftReference mBufferReference = new SoftReference(null);
	
	/**
	 * These are set by IMImagesMgr before loading and are part of every file name; unlike the
	 * photo's, they are never updated from a decoded bitmap.
	 */
	public int mWidth;
	public int mHeight;
	

	@Override
	public final boolean generateLocalFullPath()
	{
		boolean bResult = false;
		do
		{
			if (0 == this.mFileID.length())
			{
				break;
			}
			
			if (0 == this.mWidth)
			{
				DTLog.e("mWidth == 0");
				break;
			}
			
			if (0 == this.mHeight)
			{
				DTLog.e("mHeight == 0");
				break;
			}
			
			// Example: ID "abc" at 100x80 gives the MD5 of "abc" plus "_100_80", and the decrypted
			// name "abc_100_80.jpg"; a zero dimension fails the call.
			this.mLocalFileName = new StringBuilder(DTTool.getMD5String(this.mFileID)).append("_").append(this.mWidth).append("_").append(this.mHeight).toString();
			this.mDecryptedLocalFileName = new StringBuilder(this.mFileID).append("_").append(this.mWidth).append("_").append(this.mHeight).append(".jpg").toString();
			bResult = true;
		}
		while (false);
		
		return bResult;
	}
	
	

	public final Bitmap getBitmap()
	{
		do
		{
			if (null != this.mBitmapReference.get())
			{
				break;
			}
			
			if (null != this.mBufferReference.get())
			{
				break;
			}
			
			this.readFromFile();
		}
		while (false);
		
		// Decodes the buffer when the bitmap was collected; a failed decode caches null, and the
		// method then returns null.
		do
		{
			if (null != this.mBitmapReference.get())
			{
				break;
			}
			
			if (null == this.mBufferReference.get())
			{
				break;
			}
			
			if (0 == ((byte[]) this.mBufferReference.get()).length)
			{
				break;
			}
			
			Bitmap bitmap = BitmapFactory.decodeByteArray((byte[]) this.mBufferReference.get(), 0, ((byte[]) this.mBufferReference.get()).length);
			this.mBitmapReference = new SoftReference(bitmap);
		}
		while (false);
		
		return (Bitmap) this.mBitmapReference.get();
	}
	
	/**
	 * Unlike the photo's setters, these replace the cache even for the same instance and leave
	 * mWidth and mHeight alone.
	 */
	public final void setBitmap(Bitmap bitmap)
	{
		this.mBitmapReference = new SoftReference(bitmap);
	}
	
	public final byte[] getBuffer()
	{
		byte[] bytes = (byte[]) this.mBufferReference.get();
		if (null == bytes)
		{
			bytes = new byte[0];
		}
		return bytes;
	}
	
	public final long getBufferLength()
	{
		return (null != this.mBufferReference.get() ? ((byte[]) this.mBufferReference.get()).length : 0);
	}
	
	public final void setBuffer(byte[] buffer)
	{
		this.mBufferReference = new SoftReference(buffer);
	}
	
	public final android.net.Uri getUri() 
	{
		final android.net.Uri uri = android.net.Uri.fromFile(new File(this.getLocalFullPath()));
            
		return uri;
	}

	@Override
	public final boolean readFromFile()
	{
		boolean bResult = false;

		do
		{
			if (!this.generateLocalFullPath())
			{
				break;
			}
			
			// This branch builds the thumbnail instead of reading it and never falls through to
			// the disk read below.
			if (!this.isLocalFileExist())
			{
				// 当本地没有缩略图的时候，获取原图
				IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(this.mFileID);
				// getPhoto loads the photo from disk if needed. When it yields a bitmap, the
				// thumbnail is that bitmap scaled to exactly mWidth by mHeight, without keeping
				// the aspect ratio.
				if (null != photo.getBitmap())
				{
					if (null == photo.getBuffer())
					{
						DTLog.e("photo.getBuffer() == null");
						break;
					}

					Bitmap bitmap = android.graphics.Bitmap.createScaledBitmap(photo.getBitmap(), this.mWidth, this.mHeight, false);
					if (null == bitmap)
					{
						DTLog.e("bitmap == null");
						break;
					}
					
					this.mBitmapReference = new SoftReference(bitmap);
					
					final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					// Encodes at JPEG quality 50 so the buffer holds bytes matching the bitmap; if
					// encoding fails, the scaled bitmap stays cached but the method returns false.
					if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream))
					{
						DTLog.e("!bitmap.compress(CompressFormat.JPEG, 50, outputStream)");
						
						do
						{
							try 
							{
								outputStream.close();
							}
							catch (IOException e1) 
							{
								e1.printStackTrace();
								DTLog.e("outputStream.close IOException");
							}
						}
						while (false);
						
						break;
					}
					
					byte[] buffer = outputStream.toByteArray();
					this.mBufferReference = new SoftReference(buffer);
					
					do
					{
						try 
						{
							outputStream.close();
						}
						catch (IOException e) 
						{
							e.printStackTrace();
							
							DTLog.e("outputStream.close IOException");
							
							return false;
						}
					}
					while (false);
					
					// Because the buffer is set, saveFile writes the bytes directly and does not
					// record this size in IMThumbnailInfo; its result is not checked.
					this.saveFile();
					
					bResult = true;
					break;
				}
				
				// 原图也没有时，用不小于目标尺寸的已有缩略图缩放生成
				IMThumbnailInfo oTInfo = new IMThumbnailInfo();
				oTInfo.mFileID = this.mFileID;
				
				do
				{
					if (!oTInfo.readFromFile())
					{
						break;
					}
					
					int currentNearestWidth = 0;
					int currentNearestHeight = 0;
					
					// With no recorded sizes there is nothing to scale from, so the method returns
					// false.
					if (0 == oTInfo.mMapThumbExist.keySet().size())
					{
						break;
					}
					
					Iterator iter;
					// Takes the first key, in HashMap order, whose width and height both reach the
					// target. For 100x80, "200_150" qualifies and "90_120" does not. The chosen
					// size is not necessarily the smallest that qualifies. A key that does not
					// split into exactly two parts fails the whole read.
					for (iter = oTInfo.mMapThumbExist.keySet().iterator(); iter.hasNext(); )
					{
						String key = (String) iter.next();
						String[] strings = key.split("_");
							
						if (2 != strings.length)
						{
							DTLog.e("strings.length != 2");
							return false;
						}
						
						currentNearestWidth = Integer.parseInt(strings[0]);
						currentNearestHeight = Integer.parseInt(strings[1]);
						
						if (currentNearestWidth >= this.mWidth && currentNearestHeight >= this.mHeight)
						{
							break;
						}
						
						// Resetting to 0 lets the check below tell that nothing was found, rather
						// than seeing the last key tried.
						currentNearestWidth = 0;
						currentNearestHeight = 0;
					}
					
					if (0 == currentNearestWidth)
					{
						break;
					}
					
					// An exact match means that size is recorded but its file was missing above,
					// so there is no larger source to scale from.
					if (currentNearestWidth == this.mWidth && currentNearestHeight == this.mHeight)
					{
						DTLog.e("thumbWidth == mWidth && thumbHeight == mHeight");
						break;
					}
					
					IMImagesMgr mgr = IMImagesMgr.getInstance();
					
					// Loading through the manager may itself rebuild that thumbnail by running
					// this same method.
					IMImageThumbnail thumbnail = mgr.getThumbnail(this.mFileID, currentNearestWidth, currentNearestHeight);
					
					if (null == thumbnail.getBitmap())
					{
						DTLog.e("thumbnail.getBitmap() == null");
						break;
					}

					Bitmap bitmap = android.graphics.Bitmap.createScaledBitmap(thumbnail.getBitmap(), this.mWidth, this.mHeight, false);
					
					final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream))
					{
						DTLog.e("!bitmap.compress(CompressFormat.JPEG, 50, outputStream)");
						
						do
						{
							try 
							{
								outputStream.close();
							}
							catch (IOException e1) 
							{
								e1.printStackTrace();
								DTLog.e("outputStream.close IOException");
							}
						}
						while (false);
						
						break;
					}
					
					byte[] buffer = outputStream.toByteArray();
					
					do
					{
						try 
						{
							outputStream.close();
						}
						catch (IOException e) 
						{
							e.printStackTrace();
							
							DTLog.e("outputStream.close IOException");
							
							return false;
						}
					}
					while (false);
					
					// Only the buffer is cached in this branch, not the scaled bitmap, so
					// getBitmap later decodes it from the buffer.
					this.mBufferReference = new SoftReference(buffer);
					
					this.saveFile();
					
					bResult = true;
				}
				while (false);
				
				break;
			}
			
			File file = new File(this.getLocalFullPath());
			FileInputStream fileInputStream = null;
			do
			{
				try 
				{
					fileInputStream = new FileInputStream(file);
				}
				catch (FileNotFoundException e)
				{
					DTLog.e("FileInputStream FileNotFoundException  file=" + file);
					break;
				}
			}
			while (false);
			
			if (null == fileInputStream)
			{
				break;
			}
			
			byte[] buffer = null;
			do
			{
				try 
				{
					// Relies on available() and a single read() to take the whole file; the bytes
					// stay cached even when decoding then fails.
					buffer = new byte[fileInputStream.available()];
					
					fileInputStream.read(buffer);
					fileInputStream.close();
				}
				catch (IOException e) 
				{
					DTLog.e("fileInputStream.read IOException");
					
					return false;
				}
			}
			while (false);
			
			this.mBufferReference = new SoftReference(buffer);
			
			Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			if (null == bitmap)
			{
				DTLog.e("bitmap == null");
				break;
			}
			
			this.mBitmapReference = new SoftReference(bitmap);

			bResult = true;
		}
		while (false);
		
		return bResult;
	}

	@Override
	public final boolean saveFile()
	{
		boolean bResult = false;
		
		do
		{
			if (!this.generateLocalFullPath())
			{
				DTLog.e("!generateLocalFullPath()");
				break;
			}
			
			// Raw bytes are written as they are, and on this branch the size record is left
			// unchanged.
			if (null != this.mBufferReference.get())
			{
				this.protectedWriteToFile((byte[]) this.mBufferReference.get(), this.getLocalFullPath());
				bResult = true;
				break;
			}
			
			if (null != this.mBitmapReference.get())
			{
				Bitmap bitmap = (Bitmap) this.mBitmapReference.get();
				FileOutputStream fileoutputStream = null;
				
				do
				{
					try 
					{
						fileoutputStream = new FileOutputStream(this.getLocalFullPath());
					}
					catch (FileNotFoundException e) 
					{
						e.printStackTrace();
						
						DTLog.e("FileOutputStream FileNotFoundException  getLocalFullPath()=" + this.getLocalFullPath());
						
						return false;
					}
				}
				while (false);
				
				// Uses JPEG quality 50; the compress result is not checked, only the flush and the
				// close.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileoutputStream);
				
				do
				{
					try
					{
						fileoutputStream.flush();
						fileoutputStream.close();
					}
					catch (IOException e) 
					{
						e.printStackTrace();
						
						DTLog.e("outputSteam.flush");
						
						return false;
					}
				}
			    while (false);
				
				// The result of reading the record is ignored, so the key for this size (for
				// example "100_80") is added to whatever the record holds. The method returns
				// whether saving the record succeeded.
				IMThumbnailInfo oTInfo = new IMThumbnailInfo();
				oTInfo.mFileID = this.mFileID;
				
				oTInfo.readFromFile();
				
				String key = new StringBuilder().append(this.mWidth).append("_").append(this.mHeight).toString();
				
				oTInfo.mMapThumbExist.put(key, true);
				
				bResult = oTInfo.saveFile();
				
				break;
			}
			
			DTLog.e("mBitmapReference.get() == null");
		}
		while (false);
		
		return bResult;
	}
	
	/**
	 * Per-file-ID record of which thumbnail sizes exist, stored beside the images under "_ti" and
	 * "thumbinfo.txt" names. mMapThumbExist keys are "width_height" strings mapped to true,
	 * written by saveFile and parsed by readFromFile.
	 */
	static class IMThumbnailInfo extends JsonFileModel {
		public IMThumbnailInfo()
		{
			this.addDirectory("II");
			this.addDecryptedDirectory("IMImage");
		}
		
		@Override
		public boolean generateLocalFullPath()
		{
			boolean bResult = false;
			do
			{
				if (0 == this.mFileID.length())
				{
					break;
				}
				
				this.mLocalFileName = new StringBuilder(DTTool.getMD5String(this.mFileID)).append("_ti").toString();
				this.mDecryptedLocalFileName = new StringBuilder(this.mFileID).append("thumbinfo.txt").toString();
				
				bResult = true;
			}
			while (false);
			
			return bResult;
		}
		
		private String mFileID = "";
		
		private HashMap mMapThumbExist = new HashMap();
	}
	
}
