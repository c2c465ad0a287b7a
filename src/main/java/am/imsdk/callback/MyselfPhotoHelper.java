/*
 * Gives the logged-in user access to their own main photo and uploads a new one. Each getter reads
 * the current custom user ID at call time and delegates to MainPhotoManager, so it returns null in
 * the same cases. An upload is refused before login. Otherwise an AvatarUploadTask reports
 * progress, failure and completion to the listener, and on completion MainPhotoManager tells the
 * data listeners registered for the own ID.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;
import am.imsdk.d.avatar.AvatarUploadTask;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTNotificationCenter;

import android.graphics.Bitmap;
import android.net.Uri;

import imsdk.data.IMMyself;
import imsdk.data.IMSDK;

import java.util.Observable;
import java.util.Observer;

/**
 * Main photo of the logged-in user: read through MainPhotoManager with the own ID, uploaded with
 * AvatarUploadTask.
 */
public final class MyselfPhotoHelper {

	/**
	 * Single slot read when MainPhotoModuleInitialized fires; a later set replaces it.
	 */
	static IMMyself.OnInitializedListener initializedListener;
	private static String lastError = "";

	static {
		DTNotificationCenter.getInstance().addObserver("MainPhotoModuleInitialized", new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				if (initializedListener != null) {
					initializedListener.onInitialized();
				}
			}
		});
	}

	public static String getLastError() {
		return lastError;
	}

	/**
	 * The main photo module is set up together with the own user info.
	 */
	public static boolean isCustomUserInfoInited() {
		return IMPrivateMyself.getInstance().getCustomUserInfoInitedInFact();
	}

	public static void setOnInitializedListener(IMMyself.OnInitializedListener listener) {
		initializedListener = listener;
	}

	private static String myID() {
		return IMPrivateMyself.getInstance().getCustomUserID();
	}

	/**
	 * Returns the full main photo via getMainPhotoBitmap, while getPhoto(width, height) returns
	 * the sized thumbnail; the byte and Uri getters below pair the same way.
	 */
	public static Bitmap getPhotoThumbnail() {
		return MainPhotoManager.getMainPhotoBitmap(myID());
	}

	public static Bitmap getPhoto(int width, int height) {
		return MainPhotoManager.getMainPhotoThumbnailBitmap(myID(), width, height);
	}

	public static byte[] getPhotoThumbnailBytes() {
		return MainPhotoManager.getMainPhotoBuffer(myID());
	}

	public static byte[] getPhotoBytes(int width, int height) {
		return MainPhotoManager.getMainPhotoThumbnailBuffer(myID(), width, height);
	}

	public static Uri getPhotoThumbnailUri() {
		return MainPhotoManager.getMainPhotoUri(myID());
	}

	public static Uri getPhotoUri(int width, int height) {
		return MainPhotoManager.getMainPhotoThumbnailUri(myID(), width, height);
	}

	/**
	 * Uploads the bitmap as the new main photo; progress goes from 0 to 1.
	 */
	public static void uploadPhoto(Bitmap bitmap, final IMSDK.OnActionProgressListener listener) {
		// This refusal calls the listener inline, before uploadPhoto returns, and no task is
		// created.
		if (!IMPrivateMyself.getInstance().isLogined()) {
			lastError = "Couldn't upload main photo before login.";
			if (listener != null) {
				listener.onFailure(lastError);
			}
			return;
		}

		AvatarUploadTask task = new AvatarUploadTask();
		task.bitmap = bitmap;
		task.progressListener = new BaseAction.ProgressListener() {
			@Override
			public void onProgress(double progress) {
				if (listener != null) {
					// For example, 50 from the task becomes 0.5.
					listener.onProgress(progress / 100d);
				}
			}
		};
		task.failedListener = new BaseAction.ActionFailedListener() {
			@Override
			public void onActionFailed(String reason) {
				// Kept even with a null listener so getLastError shows the upload failure.
				lastError = reason;
				if (listener != null) {
					listener.onFailure(reason);
				}
			}
		};
		task.doneEndListener = new BaseAction.ActionDoneEndListener() {
			@Override
			public void onActionDoneEnd() {
				if (listener != null) {
					listener.onSuccess();
				}
				// Runs after the listener's onSuccess, with the own ID read at that moment.
				MainPhotoManager.notifyDataChanged(myID());
			}
		};
		task.start();
	}
}
