/*
 * Writes warning and error messages to the Android console and appends them to a dated text file
 * on external storage, while the verbose, debug and info methods accept calls and do nothing. Each
 * public w or e call goes first through logConsole, which prefixes the caller's class, method and
 * line taken from the thread stack, and then through logSDcard, which writes the same message with
 * a timestamp. Both helpers read the caller at stack index 4, so they report the right location
 * only when called directly from one of the public methods.
 */
package am.imsdk.t;

import app.env.AppEnv;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 // ********************************************************
 // V : verbose  冗余
 // D : debug    调试
 // I : info     信息
 // W : warn     警告
 // E : error    错误
 // V、D、I 级别当前不输出任何内容
 // ********************************************************/
public final class DTLog {

	/**
	 * Console tag used when the caller gives no tag, as the single-argument overloads do.
	 */
	private static final String TAG_IMSDK = "imsdk";
	
	//********************************************************
	// 代表程序运行的细节信息
	//********************************************************
	public static void v(String tag, String msg) {
	}
	public static void v(String msg) {
	}

	//********************************************************
	// 调试信息
	//********************************************************
	public static void d(String tag, String msg) {
	}
	public static void d(String msg) {
	}

	//********************************************************
	// 代表程序按照预期在运行
	//********************************************************
	public static void i(String tag, String msg) {
	}
	public static void i(String msg) {
	}

	//********************************************************
	// 用于显示可以修复的缺陷或错误
	//********************************************************
	public static void w(String tag, String msg) {
		// The tag reaches only the console line; the file entry holds the message alone, and
		// warnings go into the same log_error.txt as errors.
		logConsole("w", tag, msg);
		logSDcard(LOG_ERROR_NAME, msg);
	}
	public static void w(String msg) {
		// Passing a null tag makes logConsole fall back to TAG_IMSDK.
		logConsole("w", null, msg);
		logSDcard(LOG_ERROR_NAME, msg);
	}

	//********************************************************
	// 用于显示错误
	//********************************************************
	public static void e(String tag, String msg) {
		logConsole("e", tag, msg);
		logSDcard(LOG_ERROR_NAME, msg);
	}
	public static void e(String msg) {
		logConsole("e", null, msg);
		logSDcard(LOG_ERROR_NAME, msg);
	}



	/**
	 * Tag for this logger's own failures, kept apart from the caller's tag.
	 */
	private static final String TAG = "DTLOG";
	private static void logConsole(String sTag, String sActTag, String sMsg) {
		// 根据堆栈取调用者的位置
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		if (trace.length < 4) {
			Log.e(TAG, "Stack to shallow");
			return;
		}
		
		// 0 VMStack.getThreadStackTrace
		// 1 Thread.currentThread
		// 2 DTLog.logConsole
		// 3 DTLog.w / DTLog.e
		// 4 调用日志方法的位置
		
		String sCallClassName = trace[4].getClassName();
		// Keeps only the simple class name for the file reference, e.g. am.imsdk.t.DTTool becomes
		// DTTool, while the full name still starts the line.
		sCallClassName = sCallClassName.substring(sCallClassName.lastIndexOf(".") + 1);
		String sCallMethod = trace[4].getMethodName();
		int nCallLine = trace[4].getLineNumber();
		
		if (sActTag == null) {
			sActTag = TAG_IMSDK;
		}
		
		if (sTag == null) {
			Log.d(sActTag, "at " + trace[4].getClassName() + "." + sCallMethod
					+ "(" + sCallClassName + ".java:" + nCallLine + ")" + sMsg);
		} else if ("v".equals(sTag)) {
			Log.v(sActTag, "at " + trace[4].getClassName() + "." + sCallMethod
					+ "(" + sCallClassName + ".java:" + nCallLine + ")" + sMsg);
		} else if ("d".equals(sTag)) {
			Log.d(sActTag, "at " + trace[4].getClassName() + "." + sCallMethod
					+ "(" + sCallClassName + ".java:" + nCallLine + ")" + sMsg);
		} else if ("i".equals(sTag)) {
			Log.i(sActTag, "at " + trace[4].getClassName() + "." + sCallMethod
					+ "(" + sCallClassName + ".java:" + nCallLine + ")" + sMsg);
		} else if ("w".equals(sTag)) {
			Log.w(sActTag, "at " + trace[4].getClassName() + "." + sCallMethod
					+ "(" + sCallClassName + ".java:" + nCallLine + ")" + sMsg);
		} else if ("e".equals(sTag)) {
			Log.e(sActTag, "at " + trace[4].getClassName() + "." + sCallMethod
					+ "(" + sCallClassName + ".java:" + nCallLine + ")" + sMsg);
		} else {
			Log.d(sActTag, "at " + trace[4].getClassName() + "." + sCallMethod
					+ "(" + sCallClassName + ".java:" + nCallLine + ")" + sMsg);
		}
		return;
	}
	
	
	
	
	
	// ####################################################
	//                    LOG FILE 相关
	// ####################################################
	private static final String LOG_ERROR_NAME = "log_error.txt";
	@SuppressWarnings("unused")
	private static final String LOG_INFO_NAME = "log_info.txt";
	
	/**
	 * 日志根目录名
	 */
	private static final String LOG_PATH_DIRNAME = "IMSDK.im";

	/**
	 * Synchronized on the class, so only one thread at a time builds and appends an entry and
	 * entries from different threads are written one after another.
	 */
	private static synchronized void logSDcard(String sFileName, String sMsg) {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		if (trace.length < 4) {
			Log.e(TAG, "Stack to shallow");
			return;
		}
		String sCallClassName = trace[4].getClassName();
		String sCallMethod = trace[4].getMethodName();
		int nCallLine = trace[4].getLineNumber();
		
		// Built on each call, so no SimpleDateFormat instance is shared between threads; the first
		// formats the entry time, the second names the per-day folder as zero-padded
		// year_month_day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
		SimpleDateFormat sdfForDir = new SimpleDateFormat("yyyy_MM_dd");
		final Date date = new Date();
		final String sDateContent = sdf.format(date);
		final String sLogDir = sdfForDir.format(date);
		// Entry layout: a starred header with the full caller class, method and line, a line with
		// the timestamp, then the message, each ending in a newline.
		StringBuffer sb = new StringBuffer("**************"
				+ sCallClassName + "." + sCallMethod + "(第" + nCallLine
				+ "行)****************\n");
		sb.append(sDateContent + " " + "LogContent：" + "\n");
		sb.append(sMsg + "\n");
		
		// When external storage isn't mounted the entry is dropped; the console line has already
		// been written by then.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File logfileFile = Environment.getExternalStorageDirectory();
			
			// dir
			File sdf_log_dir   = new File(logfileFile + File.separator + LOG_PATH_DIRNAME + File.separator + AppEnv.getPackageName()
					+ File.separator + "LOG" + File.separator + sLogDir + File.separator);
			// file
			File sdf_log_txt   = new File(logfileFile + File.separator + LOG_PATH_DIRNAME + File.separator + AppEnv.getPackageName()
					+ File.separator + "LOG" + File.separator + sLogDir + File.separator, sFileName);
			
			if (!sdf_log_dir.exists()) {
				// The mkdirs result is ignored. If it fails, creating or opening the file below
				// throws and the error goes only to the console.
				sdf_log_dir.mkdirs();
			}
			// A failed createNewFile is only logged; the append below still tries to open, and so
			// create, the file.
			if (!sdf_log_txt.exists()) {
				try {
					sdf_log_txt.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage() + "\nfile=" + sdf_log_txt.toString());
				}
			}
			
			// getBytes() uses the platform default charset for the timestamp text and the message.
			byte[] bytes = sb.toString().getBytes();
			FileOutputStream fos = null;
			try {
				// Append mode keeps earlier entries of the same day; any failure to open or write
				// is printed and the entry is lost.
				fos = new FileOutputStream(sdf_log_txt, true);
				fos.write(bytes);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closed in finally so a failed write doesn't leave the stream open.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
}
