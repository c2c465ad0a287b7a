/*
 * Uses ActivityManager to find the running process named after the app package and returns its
 * Dalvik private-dirty memory, which Debug.MemoryInfo reports in kB.
 */
package imsdk.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Debug;

public final class ProcessMemoryUtil
{
	/**
	 * 获取本应用进程的 dalvik 私有脏内存，找不到本进程时返回 0
	 */
	private static int getPrivateDirtyMemory(Context ctx)
	{
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		
		for (RunningAppProcessInfo procInfo : manager.getRunningAppProcesses())
		{
			int pid = procInfo.pid;
			int uid = procInfo.uid;
			
			// get the Name of the process
			String processName = procInfo.processName;
			
			// Get memory info for the process
			Debug.MemoryInfo[] memInfo = manager.getProcessMemoryInfo(new int[] {pid});
			
			int privateDirty = memInfo[0].dalvikPrivateDirty;

			// Only the process whose name equals the package name matches, so separately named
			// processes of the same app are not counted.
			if (processName.equals(ctx.getPackageName()))
			{
				return privateDirty;
			}
		}
		
		return 0;
	}
}
