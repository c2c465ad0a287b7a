/*
 * Completion callback for the gif pack download. When the download finishes, it hands its
 * downloader and context to GifLoader, which unpacks the files. It also offers a helper that
 * reports the memory of the app's own process.
 */
package am.imsdk.gif;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.FileDownloader;
import am.imsdk.t.DTLog;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Debug;

import java.util.Iterator;
import java.util.List;

public class GifDownloadDoneListener implements BaseAction.ActionDoneEndListener {

	FileDownloader task;
	Context context;
	
	public GifDownloadDoneListener() {
		super();
	}
	
	GifDownloadDoneListener(FileDownloader task, Context ctx) {
		this.task = task;
		this.context = ctx;
	}
	
	/**
	 * Walks the running processes and queries each one's memory. It returns the Dalvik private
	 * dirty size, in kB, of the first process whose name equals this package, or 0 if none match.
	 */
	public static int getProcessMemoryKb(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> apps = am.getRunningAppProcesses();

		for (Iterator<RunningAppProcessInfo> i = apps.iterator(); i.hasNext();) {
			RunningAppProcessInfo beans = i.next();
			int[] myMempid = new int[] { beans.pid };
			int pid = beans.pid;
			int uid = beans.uid;
			String processName = beans.processName;
			Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(myMempid);
			int memorySize = memoryInfo[0].dalvikPrivateDirty;
			if (processName.equals(context.getPackageName())) {
				DTLog.d("processName=" + processName + ",pid=" + pid + ",uid="
						+ uid + ",memorySize=" + memorySize + "kb");
				return memorySize;
			}
		}

		return 0;
	}

	@Override
	public void onActionDoneEnd() {
		// Uses both fields, so a listener built with the two-argument constructor is the one that
		// can unpack the download.
		GifLoader.writeGifFiles(task, context);
	}

}
