package app.env;

import am.imsdk.t.DTLog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.Properties;

/**
 * App 使用的运行环境类。初始化并通过静态接口提供与环境相关的配置数据。
 * 
 */
public final class AppEnv {
	private static Context context = null;
	private static Handler handler = null;
	
	public static boolean isTest() {
		return false;
	}
	
	
	/*是否为debug版本*/
	private static final boolean DEBUG = false;
	public static boolean isDebug() {
		return DEBUG;
	}
	
	private static final String DIR_NAME = "ChatKit.example";
	/**
	 * Starts as DIR_NAME, which getDirName also gives after setDirName(null); getStoragePath
	 * names its folder by getDirName.
	 */
	private static String dirName = DIR_NAME;
	public static void setDirName( String s ){
		dirName = s;
		// Called only for its side effect of creating the external directory; the returned path is
		// discarded.
		getStoragePath();  // 确保存储目录已创建
	}
	private static String getDirName(){
		return (dirName != null ?dirName :DIR_NAME);
	}
	
	
	/**
	 * 初始化App运行环境
	 * @Title: init
	 * @param appContext
	 */
	public static void init(Context appContext) {
		// A null context is ignored, so an earlier context and handler stay in place.
		if (appContext != null) {
			AppEnv.context = appContext;
			// The handler runs on the main looper, so everything posted through postDelayed runs
			// on the UI thread.
			handler = new Handler(appContext.getMainLooper());
		}
	}

	public static Context getContext() {
		if (null == context) {
			DTLog.e("null == sContext");
			return null;
		}
		return context;
	}

	public static Handler getHandler() {
		if (handler == null) {
			return null;
		}
		return handler;
	}

	/**
	 * With mounted external storage the path is <external root>/<getDirName()>/<package name>;
	 * otherwise it is the app's internal files directory.
	 */
	public static String getStoragePath() {
		// Before init there is no context and so no internal directory: the path stays empty, which
		// the callers (JsonFileModel) allow, as getPackageName has its fallback before init.
		String path = "";
		//有SD卡时使用外部存储目录
		if( Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED) ) {
			File dir = new File( Environment.getExternalStorageDirectory() + File.separator + getDirName() + File.separator + AppEnv.getPackageName() + File.separator );
			if( !dir.exists() ) {
				dir.mkdirs();
			}
			path = dir.toString();
		}
		else if (context != null) {
			//在没有SD卡的时候使用自己应用的内部目录
			File file = AppEnv.getContext().getFilesDir();
			path = file.getPath();
		}
		return path;
	}
	
	/**
	 * 获取应用包名
	 * @Title: getPackageName
	 * @return 返回应用包名，获取失败则返回默认值
	 */
	public static String getPackageName() {
		if (context != null) {
			return context.getPackageName();
		}else{
			// Fallback package name used before init.
			return "www.chatkit.example";
		}
	}
	
	/**
	 * Delay is in seconds and is multiplied by 1000 for the Handler; 3 posts at 3000 ms.
	 */
	public static void postDelayed(long delaySecond, Runnable r) {
		if (handler != null) {
			handler.postDelayed(r, delaySecond * 1000);
		}
	}
	
	public static void cancel(Runnable r) {
		if (r != null && handler != null) {
			handler.removeCallbacks(r);
		}
	}
	
	private static void cancelAll() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	/**
	 * Returns false before init, even on the main thread.
	 */
	public static boolean isUIThread() {
		if (context != null) {
			return Looper.myLooper() == context.getMainLooper();
		}
		return false;
	}
	
	/**
	 * 获取网络可用状态
	 * @Title: isNetworkAvailable
	 * @return true表示可用，false表示不可用
	 */
	public static boolean isNetworkAvailable() {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
 
        if (cm == null) {
        	return false;
        }else{
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo == null) {
				return false;
			}else{
				return netInfo.isAvailable();
			}
        }
	}
	
	/**
	 * 加载配置文件
	 */
	public static Properties loadProperties() {
		// Returns null before init, but an empty Properties when the raw resource is missing or
		// fails to load.
		if (context == null) {
			Log.e("dt", "sContext is null.");
			return null;
		}
		Properties property = new Properties();
		try {
			int resId = context.getResources().getIdentifier("imsdk_config", "raw", context.getPackageName());
			if (resId != 0) {
				property.load(context.getResources().openRawResource(resId));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("dt", "Could not find the properties file.", e);
		}
		
		return property;
	}
   
}
