/*
 * Copies a cached picture, whose file name is the hash code of its URL, from /pic/image into
 * /photo as a .jpeg and reports the outcome through a Handler.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.manager.FileManager;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.FileUtil;

import java.io.File;

public class CopyFileService {
	private static final CopyFileService instance = new CopyFileService();
	private Context mContext;
	
	private CopyFileService(){}
	
	public static CopyFileService getInstance(){
		return instance;
	}
	
	/**
	 * Must be called before copyFile, which uses this context to build its task and to refresh
	 * PicFileService after a copy.
	 */
	public void initService(Context c){
		mContext = c;
	}
	
	public void copyFile(final Handler handler,final String url){
		AsyncTaskWithoutHandler task = new AsyncTaskWithoutHandler(mContext);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				if(!CommonUtil.hasSDCard()){
					handler.sendEmptyMessage(4101);
					return 0;
				}
				
				// String.hashCode can be negative, so names such as "-12345" occur; the same URL
				// always maps to the same file.
				String sFName = url.hashCode() + "";
				String sFPath = FileManager.getTorvivexSDFilePath("/pic/image", sFName);
				File sFile = new File(sFPath);
				if(!sFile.exists()){
					handler.sendEmptyMessage(4103);
					return 0;
				}
				
				String tFPath = FileManager.getTorvivexSDFilePath("/photo", sFName)+".jpeg";
				// the target directory /photo is made when missing (the check was on the source)
				File tFile = new File(tFPath).getParentFile();
				if(!tFile.exists())
					tFile.mkdirs();
				
				// Success sends 4099 with the target path after PicFileService reloads; 4101, 4103
				// and 4102 report no SD card, a missing source and a failed copy.
				if(FileUtil.copy(sFPath, tFPath)){
					PicFileService.getInstance().initData(mContext.getApplicationContext());
					Message msg = handler.obtainMessage(4099, tFPath);
					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(4102);
				}
				
				return 0;
			}
		});
		task.execute(0);
	}
}
