/*
 * Switches the app's skin or style in the background while a progress dialog is shown. Each
 * request first compares the name with the current one from ThemeResManager's ThemeLoader, and
 * only shows a toast when nothing would change. Otherwise it sends message 257 to show the dialog,
 * and a worker thread unpacks a zip from the SD theme folder into app files when needed, then
 * sends 259 or 260. The Handler applies the switch through ThemeLoader and sends 258 to dismiss
 * the dialog; 261 and 262 dismiss it and report a failure. mContext and the dialog are instance
 * fields shared by the request and the Handler.
 */
package com.torvivex.client.theme;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.torvivex.client.manager.FileManager;
import com.torvivex.client.util.FileUtil;

import java.io.File;

public class SwitchThemeUtil {
	  public static SwitchThemeUtil  _instance = null;
	  
	  /**
	   * Static, so it is shared by all instances, and fetched on the first switch call.
	   */
	  protected static ThemeResManager mThemeResMgr = null;
	  
	  final String CONFIG_FILE = "config.xml";
	  
	  public SwitchThemeUtil(){
		  
	  }
	  
	  public static SwitchThemeUtil getInstance(){
		  if(_instance==null)
		     _instance = new SwitchThemeUtil();
		     return _instance;
	  }
	  
	  Context mContext = null;
	  ProgressDialog mSwitchThemeDialog = null;
	  
	  private void showDialog(){
		  mSwitchThemeDialog = ProgressDialog.show(mContext, "", "努力切换中...");
		  mSwitchThemeDialog.show();
	  }
	  
	  private void dimisssDialog(){
		  if(mSwitchThemeDialog !=null){
			  mSwitchThemeDialog.dismiss();
		  }
	  }
	  
	  public void switchSkin(Context context,final int type,final String themeName){
		  if(mThemeResMgr==null){
			  mThemeResMgr = ThemeResManager.getInstance(context);
		  }

		  String curTheme = mThemeResMgr.getThemeLoader().getThemeName();
		  // With no stored skin name, "yellow" counts as the current skin, so a switch to it is
		  // skipped.
		  if(themeName.equals(curTheme) || 
				  (themeName.equals("yellow") && curTheme == null)){
			  Toast.makeText(context, "不需要切换主题", Toast.LENGTH_SHORT).show();
			  return;
		  }
		  mContext = context;
		  //显示切换对话框
		  mHandler.sendEmptyMessage(257);
			  new Thread(){
				    public void run() {
				    	try {
				    		//保证Dialog显示好
							sleep(100);
						} catch (InterruptedException e) {
					
							e.printStackTrace();
						}
				    	// Only file themes are unpacked; any other type goes straight to message
				    	// 259.
				    	if(type == ThemeLoader.THEME_TYPE_FILE){
					    	String zipDir = FileManager.getTorvivexSDDirPath("/theme/skin");
					    	
					    	// For themeName "red" the zip is <SD theme/skin dir>/red.zip, unpacked
					    	// into files/theme/skin, which must then hold red/config.xml.
					    	String zipFile = zipDir+File.separator+themeName+".zip";
					    	
					    	FileManager.getTorvivexDataDirPath("/theme/skin");

					    	String outDir = mContext.getFilesDir().getAbsolutePath();//data/data/packageName/files
					    	
					    	outDir = outDir+"/theme/skin";
					    	
					    	String oldDir = outDir+File.separator+themeName;

					    	// The old unpacked folder is removed first so files from an earlier
					    	// copy do not stay behind.
					    	FileUtil.deleteFolder(oldDir);
					    	
					    	boolean result = FileUtil.unZipFile(zipFile, outDir);
					    	
					    	if(!result){
					    		//解压失败
					    		mHandler.sendEmptyMessage(262);
					    		return;
					    	}
					    	
					    	String destpathString = oldDir+File.separator+CONFIG_FILE;
					    	
					    	File file = new File(destpathString);
					    	
					    	boolean low = file.exists();
					    	
					    	// Without config.xml both the unpacked folder and the zip are deleted,
					    	// and message 261 reports the failure.
					    	if(!low){
					    		//缺少配置文件，主题版本过低
					    		FileUtil.deleteFolder(oldDir);
					    		FileUtil.deleteFolder(zipFile);
					    		mHandler.sendEmptyMessage(261);
					    		return ;
					    	}
					    	
				    		
				    	}
				    	
			    	Message msg=mHandler.obtainMessage();
			    	msg.what = 259;
			    	msg.obj = themeName;
			    	msg.arg1 = type;
			    	msg.sendToTarget();
			    };
			  }.start();
			  
	  }
	  
	  public void switchStyle(Context context,final String name){
		  if(mThemeResMgr==null){
			  mThemeResMgr = ThemeResManager.getInstance(context);
		  }
		  
		  String curTheme = mThemeResMgr.getThemeLoader().getCurStyleName();
		  
		  if(name.equals(curTheme) || (name.equals("yellow") && curTheme == null)){
			  Toast.makeText(context, "不需要切换样式", Toast.LENGTH_SHORT).show();
			  return;
		  }
		  
		  mContext = context;
		  //显示切换对话框
		  mHandler.sendEmptyMessage(257);

			  new Thread(){
				    public void run() {
				    	try {
				    		
							sleep(100);
						} catch (InterruptedException e) {

							e.printStackTrace();
						}
				    	// Only the "blue" style is unpacked from a zip; any other name switches
				    	// with no file work.
				    	if("blue".equals(name)){
					    	String zipDir = FileManager.getTorvivexSDDirPath("/theme/style");
					    	
					    	String zipFile = zipDir+File.separator+name+".zip";
					    	
					    	FileManager.getTorvivexDataDirPath("/theme/style");

					    	String outDir = mContext.getFilesDir().getAbsolutePath();//data/data/packageName/files
					    	
					    	outDir = outDir+"/theme/style";
					    	
				    		String oldDir = outDir+File.separator+name;
				    		
				    		FileUtil.deleteFolder(oldDir);
				    		
				    		boolean result = FileUtil.unZipFile(zipFile, outDir);
				    		
				    		if(!result){
				    			//解压失败
				    			mHandler.sendEmptyMessage(262);
				    			return;
				    		}
				    	}
				    	
			    	Message msg=mHandler.obtainMessage();
			    	msg.what = 260;
			    	msg.obj = name;
			    	msg.sendToTarget();
			    };
			  }.start();
			  
	  }

	  
	  /**
	   * A Handler built with no Looper argument binds to the thread that creates this object, so
	   * getInstance must first run on a thread with a Looper, such as the main thread, for the
	   * dialog and toasts.
	   */
	  Handler mHandler = new Handler(){
		  public void handleMessage(Message msg){
			  super.handleMessage(msg);
			  switch(msg.what){
			  case 257://显示对话框
				  showDialog();
				  break;
			  case 259://切换主题
				  String themeName = (String) msg.obj;
				  int type = msg.arg1;

				  // The switch runs on the Handler's thread, so ThemeLoader's listeners are called
				  // from that thread too.
				  mThemeResMgr.getThemeLoader().switchTheme( mContext,type,themeName);
				  
				  mHandler.sendEmptyMessage(258);
				  break;
			  case 260://切换样式
				  String name = (String) msg.obj;
				  mThemeResMgr.getThemeLoader().switchStyle(name);

				  mHandler.sendEmptyMessage(258);
				  break;
			  case 258://关闭对话框
				  dimisssDialog();
				  break;
			  case 261://主题版本过低
				  dimisssDialog();
				  // Uses mContext, the context of the latest switch request.
				  Toast.makeText(mContext, "主题版本过低,使用失败,请下载最新版本主题", Toast.LENGTH_SHORT).show();
				  break;
			  case 262://主题解压失败
				  dimisssDialog();
				  Toast.makeText(mContext, "使用主题失败", Toast.LENGTH_SHORT).show();
				  
				  break;
			  }
		  }
	  };
		  
}
