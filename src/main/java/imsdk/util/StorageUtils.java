/*
 * Resolves storage paths and free space, choosing the external card when its state is mounted and
 * falling back to internal locations otherwise. Removable cards use the platform's external
 * directory, while built-in storage uses a fixed path picked by SDK level. Free space reserves
 * four blocks of the chosen file system.
 */
package imsdk.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * <p>
 * 关于file的工具类
 * </p>
 */
public final class StorageUtils
{
	/**
	 * Throwing here also blocks creation through reflection, not only through normal code.
	 */
	private StorageUtils()
	{
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * 获取制定存储路径下的可用空间
	 * 
	 * @param path
	 *            String
	 * @return long
	 */
	@SuppressWarnings("deprecation")
	private static long getAvailableSpace(String path) 
	{
		// Paths on the card are measured on the card, and all others on the data partition;
		// getSdCardPath returns null when no card is mounted.
		String storagePath = path.startsWith(StorageUtils.getSdCardPath()) ? StorageUtils.getSdCardPath() : 
				                                                      Environment.getDataDirectory().getAbsolutePath();

		StatFs statFs = new StatFs(storagePath);

		// Four blocks are held back: 1000 available blocks of 4096 bytes give 996 × 4096 =
		// 4,079,616 bytes.
		return (statFs.getAvailableBlocks() - 4L) * statFs.getBlockSize();
	}

	/**
	 * 获取默认APP文件存储的地址
	 * 
	 * @param context
	 * @return String
	 */
	private static String getStoragePath(Context context) 
	{
		String absolutePath = "";

		if (StorageUtils.isSdCardMounted() == true) 
		{
			// A removable card uses the platform directory, while a built-in one uses the fixed
			// path from getExternalStoragePath.
			if (Environment.isExternalStorageRemovable()) 
			{
				absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			}
			else 
			{
				absolutePath = StorageUtils.getExternalStoragePath();
			}
		}
		else 
		{
			File external = context.getFilesDir();
			absolutePath = external.getAbsolutePath();
		}
		
		return absolutePath;
	}
 
	/**
	 * 判断存储卡是否存在
	 * 
	 * @return boolean
	 */
	private static boolean isSdCardMounted() 
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * 得到Sdcard的Path
	 * 
	 * @return String sdcard路径
	 */
	private static String getSdCardPath() 
	{
		String storagePath = "";
		if (StorageUtils.isSdCardMounted() == true) 
		{
			if (Environment.isExternalStorageRemovable()) 
			{
				storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			}
			else 
			{
				storagePath = StorageUtils.getExternalStoragePath();
			}
		}
		else 
		{
			storagePath = null;
		}
		
		return storagePath;
	}
	
	/**
	 * 获取SdCard空间大小
	 * 
	 * @return long
	 */
	@SuppressWarnings("deprecation")
	private static long getSdCardAvailableSpace() 
	{
		// Stays 0 when no card is mounted, so callers cannot tell an unmounted card from a full
		// one.
		long remainSpace = 0;

		if (StorageUtils.isSdCardMounted() == true) 
		{
			String sdcardPath = StorageUtils.getSdCardPath();

			StatFs statFs = new StatFs(sdcardPath);

			remainSpace = (statFs.getAvailableBlocks() - 4L) * statFs.getBlockSize();
		}

		return remainSpace;
	}
	
	/**
	 * 获取系统根目录位置
	 * 
	 * @return String
	 */
	@SuppressWarnings("unused")
	private static String getRootDirPath() 
	{
		return Environment.getRootDirectory().getAbsolutePath();
	}
	
	/**
	 * 获取外部存储路径，如SDCard的全路径
	 */
	private static String getExternalStoragePath() 
	{
		String storagePath = "";
		
		int version = Build.VERSION.SDK_INT;
		// Above SDK 16 this gives "/storage/sdcard0", and otherwise "/mnt/sdcard".
		if(version > 16) 
		{
			storagePath = new StringBuilder()
		              .append(File.separator)
		              .append("storage")
		              .append(File.separator)
		              .append("sdcard0")
		              .toString();
		}
		else 
		{
			storagePath = new StringBuilder()
	        .append(File.separator)
	        .append("mnt")
	        .append(File.separator)
	        .append("sdcard")
	        .toString();
		}
		
		return storagePath;
	}

}
