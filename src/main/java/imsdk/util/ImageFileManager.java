/*
 * Manages image file locations and image-related Intents for the chat library. A root directory is
 * resolved once, from external storage when it is mounted or else from the app's files directory,
 * and is cached statically. The camera photo directory, the GIF directory and the instance's im
 * directory are all built under that root. The files-directory fallback reads the static app
 * context, so setAppContext must run before the first root lookup when external storage may be
 * missing. The remaining helpers launch the camera or a picker and turn a returned Uri into a file
 * path.
 */
package imsdk.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class ImageFileManager {
	private static String fileSuffix = ".ik";
	private static String rootDir = null;
	private static String gifDir = null;
	private static Context appContext = null;
	
	private String imDir = null;
	
	private static ImageFileManager instance = null;
	
	/**
	 * The singleton's im directory is fixed at creation, so it depends on the root resolved by
	 * then.
	 */
	private ImageFileManager() {
		imDir = getRootDir() + "im/";
	}
	
	
	/**
	 * 創建圖片Uri
	 * @return Uri
	 */
	public static Uri createImageUri()
	{
		//創建文件夾
		File directory = new File(getRootDir() + "im/dcim");
		// mkdirs also creates missing parents; its result is not checked, so a failure shows up
		// only when the camera writes the file.
		if(!directory.exists())
		{
			directory.mkdirs();
		}

    	// Names go down to milliseconds, so two Uris created within the same millisecond get the
    	// same file.
    	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.getDefault());

		String filepath = directory.getAbsolutePath()+  "/" + sf.format(Calendar.getInstance().getTime())+".jpg";//以當前時間命名
		
		File picFile = new File(filepath);
		return Uri.fromFile(picFile);
	}
	
	/**
	 * 從選取資料庫Uri中得到文件Path
	 * 
	 */
	public static String getPathFromUri(Context context, Uri uri)
	{
		ContentResolver cr = context.getContentResolver();
		
		String filePath = "";
		
		Cursor cursor = null;
		
		try
		{
			if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) 
			{
				cursor = cr.query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			}
			else
			{
				filePath = uri.toString();
			}
			
			if (cursor != null)
			{
				if (cursor.getCount() > 0 && cursor.moveToFirst())
				{
					filePath = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
				}
			}
			
			if (filePath != null && filePath.length() != 0)
			{
	            if (filePath.startsWith("file:")) 
	            {
	                filePath = filePath.replaceFirst("file:", "");
	            }
	        }
		}
		catch(Exception e)
		{
			
		}
		finally
		{
	     	if (cursor != null)
	     	{
	     		cursor.close();
	     	}
		}
		
		return filePath;
	}
	
	/*
	 * 删除整个文件夹
	 */
	@SuppressWarnings("unused")
	private static void deleteRecursively(File filepath) {
		// Files and directories are only marked for removal when the VM exits, not deleted now.
		if (filepath.exists()) {
			if (filepath.isDirectory()) {
				File[] kids = filepath.listFiles();
				for (File child : kids) {
					if (child.isDirectory()) {
						deleteRecursively(child);
					}
					else {
						child.deleteOnExit();
					}
				}
			}
			filepath.deleteOnExit();
		}
	}
	
	/**
	 * 清理应用Context引用
	 */
	public static void clearAppContext()
	{
	    appContext = null;
	    return;
	}
	
    /**
     * 获取GIF存储的根路径
     * 
     * @return String: GIF存储的根路径
     */
    public static String getGifDir()
    {
        // Computed once, and getRootDir is called first so the GIF directory always sits inside
        // the cached root.
        if (null == gifDir)
        {
            if (null == rootDir) { getRootDir(); }

            gifDir = rootDir + "imGif" + File.separator;
        }

        return gifDir;
    }
    
    /**
	 * 得到ImageFileManager
	 * 
	 * @return ImageFileManager
	 */
	private static ImageFileManager getInstance()
	{
		if (null == instance)
		{
			instance = new ImageFileManager();
		}
		
		return instance;
	}

	/**
	 * 返回网络图片文件相关存储目录
	 * 
	 * @return String 文件夹的路径
	 */
	private String getImDir()
	{
		return imDir;
	}
	
    /**
     * 获取相关文件的存储跟路径
     * 
     * @return String: 相关文件的存储跟路径
     */
    private static String getRootDir()
    {
        // Resolved on the first call only, so a later change in storage state does not move the
        // root; with storage unmounted and no app context set, the fallback throws a
        // NullPointerException.
        if (null == rootDir)
        {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            
	        if ((path != null) && (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)))
	        {
	        	rootDir = path;
	        }
	        else
	        {
	        	//appContext须已通过setAppContext设置
	        	rootDir = appContext.getFilesDir().getPath();
	        }
	        
	        // Guarantees a trailing separator, so "/storage/emulated/0" becomes
	        // "/storage/emulated/0/" and callers can append names directly.
	        if (!rootDir.endsWith(File.separator))
	        {
	            rootDir = rootDir + File.separator;
	        }
        }

        return rootDir;
    }

	/**
	 * 配置相关lib的Context
	 * 
	 * @param context
	 *            Context
	 */
	public static void setAppContext(Context context)
	{
		appContext = context;
	}
	
	
	/**
	 * 启动相机拍照，图片保存到指定Uri
	 * 
	 * @param activity
	 *            Activity
	 * @param uri
	 *            Uri
	 * @param requestCode
	 */
	public static void captureImage(Activity activity, Uri uri, int requestCode)
	{
		// The camera is started only when external storage is mounted; otherwise the user just
		// gets a short toast and no result arrives.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Intent intent = null;

			try
			{
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// The camera writes the full-size photo to this Uri, typically one from
				// createImageUri.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				
				// The request code passed to startActivityForResult is the caller's requestCode,
				// so results must be matched against it.
				activity.startActivityForResult(intent, requestCode);
				
			}
			catch(Exception error)
			{
				error.printStackTrace();
			}
		}
		else
		{
			Toast.makeText(activity, "请确认已经插入SD卡", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens a system picker limited to openable image content; the result Uri can be passed to
	 * getPathFromUri.
	 */
	public static void pickImage(Activity activity, int requestCode)
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

		 intent.addCategory(Intent.CATEGORY_OPENABLE);
                
		 intent.setType("image/*");
                
         intent.putExtra("return-data", true);
                
         activity.startActivityForResult(intent, requestCode);
	}
	
}
