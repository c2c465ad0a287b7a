/*
 * Holds one full-size image for a file ID, caching its encoded bytes and its decoded Bitmap behind
 * soft references that the garbage collector may clear under memory pressure.
 * generateLocalFullPath derives the on-disk names from mFileID. readFromFile reloads bytes and
 * bitmap from that file, and getBitmap, getWidth and getHeight fall back to it when the caches are
 * empty. saveFile writes the cached bytes as they are, or JPEG-encodes the cached bitmap if only
 * that is left.
 */
package am.imsdk.model.serverfile.image;

import am.imsdk.util.JsonFileModel;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

public final class IMImagePhoto extends JsonFileModel {
	
	public IMImagePhoto()
	{
		// Photos share these directories with thumbnails and their size-record files; only the
		// names set in generateLocalFullPath keep them apart.
		this.addDirectory("II");
		this.addDecryptedDirectory("IMImage");
		
		this.mIsStreamData = true;
	}
	
	public String mFileID = "";

	/**
	 * Either reference may be empty at any time, so readers reload from disk or decode the buffer
	 * rather than assume a hit.
	 */
	private SoftReference mBitmapReference = new SoftReference(null);
	private SoftReference mBufferReference = new SoftReference(null);
	
	/**
	 * These stay 0 until a bitmap is decoded or set, and getWidth and getHeight treat 0 as not yet
	 * known.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	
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
			
			// Example: ID "abc" gives the MD5 of "abc" as the stored name and "abc.jpg" as the
			// decrypted name; an empty ID fails and leaves both names unchanged.
			this.mLocalFileName = DTTool.getMD5String(this.mFileID);
			this.mDecryptedLocalFileName = new StringBuilder(this.mFileID).append(".jpg").toString();
			
			bResult = true;
		}
		while (false);
		
		return bResult;
	}
	
	public final Bitmap getBitmap()
	{
		// The file is reread only when neither cache holds anything; a surviving buffer is decoded
		// below instead.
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
		
		// Rebuilds the bitmap from the buffer when it was collected or never decoded, and skips an
		// empty buffer. A failed decode stores a reference to null, so the method returns null.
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
			
			if (null != bitmap)
			{
				this.mWidth = bitmap.getWidth();
				this.mHeight = bitmap.getHeight();
			}
		}
		while (false);
		
		return (Bitmap) this.mBitmapReference.get();
	}
	
	/**
	 * Identical instances are skipped. Otherwise the cache is replaced and the new dimensions are
	 * recorded, so bitmap must be non-null unless the cache is already empty.
	 */
	public final void setBitmap(Bitmap bitmap)
	{
		do
		{
			if (this.mBitmapReference.get() == bitmap)
			{
				break; // 不用重新设置呀
			}
			
			this.mBitmapReference = new SoftReference(bitmap);
			
			this.mWidth = bitmap.getWidth();
			this.mHeight = bitmap.getHeight();
		}
		while (false);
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
		return (null == this.mBufferReference.get() ? 0 : ((byte[]) this.mBufferReference.get()).length);
	}
	
	public final void setBuffer(byte[] buffer)
	{
		do
		{
			if (this.mBufferReference.get() == buffer)
			{
				break; // 不用重新设置呀
			}
			
			this.mBufferReference = new SoftReference(buffer);
		}
		while (false);
	}
	
	/**
	 * Returns the cached width, or rereads the file to learn it. The result is 0 when the file is
	 * missing or cannot be decoded; getHeight works the same way.
	 */
	public final int getWidth()
	{
		final int result;
		
		do
		{
			if (this.mWidth > 0)
			{
				result = this.mWidth;
				break;
			}
			
			if (null != this.mBitmapReference && 0 == this.mWidth)
			{
				DTLog.e("mBitmapReference != null && mWidth == 0");
			}
			
			this.readFromFile(); // 会修改 mWidth 的值
			
			result = this.mWidth;
		}
		while (false);
		
		return result;
	}
	
	public final int getHeight()
	{
		final int result;
		
		do
		{
			if (this.mHeight > 0)
			{
				result = this.mHeight;
				break;
			}
			
			if (null != this.mBitmapReference && 0 == this.mHeight)
			{
				DTLog.e("mBitmapReference != null && mHeight == 0");
			}
			
			this.readFromFile(); // 会修改 mHeight 的值
			
			result = this.mHeight;
		}
		while (false);
		
		return result;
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
				DTLog.e("!generateLocalFullPath()");
				break;
			}
			
			if (!this.isLocalFileExist())
			{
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
					// Relies on available() and a single read() to take the whole file; an
					// IOException returns false and leaves the caches unchanged.
					buffer = new byte[fileInputStream.available()];
					
					fileInputStream.read(buffer);
					fileInputStream.close();
				}
				catch (IOException e) 
				{
					return false;
				}
			}
			while (false);
			
			// The bytes are cached even if decoding fails, so saveFile can still write them back.
			// Only a decoded bitmap updates the dimensions and makes the method return true.
			this.mBufferReference = new SoftReference(buffer);
			
			Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			
			if (null != bitmap)
			{
				this.mBitmapReference = new SoftReference(bitmap);
				
				this.mWidth = bitmap.getWidth();
				this.mHeight = bitmap.getHeight();
			}
			else
			{
				this.mBitmapReference.clear();
			}
			
			bResult = (null != bitmap);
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
			
			// Raw bytes take precedence over the bitmap, so data that is already encoded is
			// written without being compressed again. True is returned once the bytes are handed
			// to protectedWriteToFile.
			byte[] bytes = (byte[]) this.mBufferReference.get();
			if (null != bytes)
			{
				this.protectedWriteToFile(bytes, this.getLocalFullPath());
				
				bResult = true;
				break;
			}

			Bitmap bitmap = (Bitmap) this.mBitmapReference.get();
			if (null == bitmap)
			{
				DTLog.e("bitmap == null");
				break;
			}
			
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
			
			// Uses JPEG quality 50; the method returns true only if flushing and closing the
			// stream succeed.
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
					
					break;
				}
				
				bResult = true;
			}
			while (false);
		}
		while (false);
	
		return bResult;
	}
}
