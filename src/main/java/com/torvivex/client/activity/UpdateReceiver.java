/*
 * Reacts to broadcasts according to their "action_id" extra. For a new version it opens the update
 * dialog when this app's task is in front, and otherwise asks UpdateService to post a
 * notification. For 0x1002 it starts MainActivity with that id.
 */
package com.torvivex.client.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvivex.client.config.AppConfig;
import com.torvivex.client.util.LogUtil;

import java.util.List;

/**
 * 1.自动更新检查|弹出框
 * 2.发信息读取
 */
public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
		LogUtil.e("UpdateReceiver","onReceive");
        int action_id = intent.getIntExtra("action_id", 0);
        switch (action_id) {
            case AppConfig.ACTION_ID_NEW_VERSION:// 有新版本
            	ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
            	String packagename = context.getPackageName();  
            	// Only the top task is fetched; the app counts as in front when that task's base
            	// activity belongs to this package.
            	List<RunningTaskInfo> runningTasks = mActivityManager.getRunningTasks(1);  
            	if(runningTasks != null && runningTasks.size() > 0){  
                RunningTaskInfo running = runningTasks.get(0);  
                if(packagename.equals(running.baseActivity.getPackageName())){//判断程序是否在栈顶
                	  // The received intent is reused, extras included, to start the dialog; the
                	  // NEW_TASK flag is needed to start an activity from a receiver's context.
                	  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(context, UpdateDialogActivity.class);
                    context.startActivity(intent);
                }else{//程序不在栈顶
                	  	openUpdateNotification(context);
                }
            	}else{  //程序没运行
            		// Having no running-task info is treated the same as being in the background.
            		openUpdateNotification(context);
            	}
            	break;
            case 0x1002:
            	 Intent mIntent = new Intent(context, MainActivity.class);
            	 // 0x1002 (= 4098) is the notice: MainActivity shows it in UpdateDialogActivity's
            	 // message mode (the uncaught-exception notice) and skips the update check for it.
            	 mIntent.putExtra("action_id", 0x1002);
            	 LogUtil.e("UpdateReceiver--action_id", "action_id=0x1002");
            	 // NEW_TASK is required here too, because the start comes from a receiver context.
            	 mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	 context.startActivity(mIntent);
            	 break;
        }
    }

    public void openUpdateNotification(Context context) {
        // 开启通知栏进行更新
        Intent intent_update = new Intent(context, UpdateService.class);
        // OP_NOTIFY asks the service to notify through the status bar, unlike OP_DOWNLOAD, which
        // the dialog sends.
        intent_update.putExtra("op", UpdateService.OP_NOTIFY);
        context.startService(intent_update);
    }
}
