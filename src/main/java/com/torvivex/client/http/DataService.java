/*
 * Fetches or posts to a URL through HttpDataUtil and turns the returned JSON text into an object
 * of a caller-given class. It also uploads log files from the SD card in a background task. Both
 * getData and postData return null for a blank response rather than attempting a parse.
 */
package com.torvivex.client.http;

import android.content.Context;

import com.torvivex.client.bean.MDBYMobileInfoBean;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.TextUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 属于工具类,是关于数据访问的抽取,只要是涉及到json访问都用此方法
 * 
 * 
 */
public class DataService {

	/**
	 * 获取制定地址的json数据
	 * 
	 * @param urlPath
	 * @param cl
	 * @return
	 */
	public static Object getData(Context mContext, String urlPath, Class<?> cl) {
		String string = HttpDataUtil.getData(mContext, urlPath);
		System.out.println("DataService==>getData" + string);
		Object ob = null;
		// A blank response skips parsing, so callers must expect null here.
		if (!TextUtil.isEmpty(string)) {
			ob = JsonUtil.parseJson2Object(string, cl);
		}
		return ob;
	}

	/**
	 * 访问制定网络,格式为json
	 * 
	 * @param urlPath
	 * @param cl
	 * @return
	 */
	public static Object postData(Context mContext, String urlPath,
			Class<?> cl, HashMap<String, String> strings) {
		String string = HttpDataUtil.postData(mContext, urlPath, strings);
		System.out.println("DataService==>postData" + string);
		Object ob = null;
		if (!TextUtil.isEmpty(string)) {
			ob = JsonUtil.parseJson2Object(string, cl);
		}
		return ob;
	}

	/**
	 * 将sd卡内的日志上传服务器，上传成功的日志被删除
	 */
	public static void uploadLog(final Context context) {
		// 提交线程
		AsyncTaskWithoutHandler task = new AsyncTaskWithoutHandler(
				context);
		// Each return path of this callback yields 0, so the Integer result carries no upload
		// count.
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				String logPath = FileManager.getTorvivexSDDirPath("/log");
				File logFilePath = new File(logPath);
				// 文件目录不存在
				if (!logFilePath.exists()) {
					return 0;
				}
				File[] logFiles = logFilePath.listFiles();
				// 没有日志文件
				if (logFiles == null || logFiles.length < 1) {
					return 0;
				}
				for (File tmp : logFiles) {
					{
						String backString = HttpDataUtil.upLoadFile(context,
								TorvivexConfig.getTorvivexPath("uploadLogPath"),
								tmp.getPath());
						// Only an exact "true" reply deletes the file, so a file whose upload
						// fails stays for the next run.
						if ("true".equals(backString)) {
							tmp.delete();
						}
						// This spaces the uploads one second apart; an interrupt here throws out
						// of call and skips the remaining files.
						Thread.sleep(1000);
					}
				}
				return 0;
			}
		});
		task.execute(0);

	}

	/**
	 * 上传手机信息
	 */
	public static boolean postMobileData(Context mContext, String urlPath,
			MDBYMobileInfoBean mInfo) {
		String string = "";
		try {

			string = HttpDataUtil.postObject(mContext, urlPath, mInfo);
			// Success needs the reply to be exactly "1"; any other text, null, or an exception
			// gives false.
			if (string != null && "1".equals(string)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

}
