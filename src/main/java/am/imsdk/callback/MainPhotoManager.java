/*
 * Looks up users' main photos and loads them, then tells per-user listeners when a load finishes.
 * The file ID comes from IMPrivateMyself for the own user and from IMUsersMgr for others, and
 * IMImagesMgr supplies the photo or thumbnail for it; each getter returns null when a step yields
 * nothing. A request starts a load task whose done callback calls the caller's listener first,
 * then notifyDataChanged for that user. lastError is one static string shared by every path.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;
import am.imsdk.d.avatar.AvatarLoadTask;
import am.imsdk.d.avatar.ThumbnailLoadTask;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImageThumbnail;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.model.userinfo.IMPrivateUserInfo;
import am.imsdk.model.userinfo.IMUsersMgr;

import android.graphics.Bitmap;
import android.net.Uri;

import imsdk.data.IMSDK;
import imsdk.data.mainphoto.IMSDKMainPhoto;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Main photos (avatars) of users: the file ID comes from the user's base info, the image from
 * IMImagesMgr; requests run AvatarLoadTask or ThumbnailLoadTask. Data listeners are kept weakly per
 * user, like UsersCustomInfoManager, and are told when a request for that user has loaded.
 */
public final class MainPhotoManager {

	private static String lastError = "";

	/**
	 * Keyed by custom user ID; because the lists hold weak references, a listener with no other
	 * reference can be collected and is then skipped.
	 */
	static HashMap<String, ArrayList<WeakReference<IMSDK.OnDataChangedListener>>> dataChangedListeners = new HashMap<String, ArrayList<WeakReference<IMSDK.OnDataChangedListener>>>();

	public static String getLastError() {
		return lastError;
	}

	public static void addDataChangedListener(String customUserID, IMSDK.OnDataChangedListener listener) {
		// An illegal ID only sets lastError; no list is created for it.
		if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
			lastError = IMParamJudge.getLastError();
			return;
		}

		ArrayList<WeakReference<IMSDK.OnDataChangedListener>> list = dataChangedListeners.get(customUserID);
		if (list == null) {
			list = new ArrayList<WeakReference<IMSDK.OnDataChangedListener>>();
			dataChangedListeners.put(customUserID, list);
		}

		// Compares by identity, so adding the same listener twice for one user keeps one entry;
		// the same listener may still sit under other users.
		for (WeakReference<IMSDK.OnDataChangedListener> ref : list) {
			if (ref.get() == listener) {
				return;
			}
		}

		list.add(new WeakReference<IMSDK.OnDataChangedListener>(listener));
	}

	/**
	 * Removes the listener from every user's list, at most one entry per list.
	 */
	public static void removeDataChangedListener(IMSDK.OnDataChangedListener listener) {
		for (Map.Entry<String, ArrayList<WeakReference<IMSDK.OnDataChangedListener>>> entry : dataChangedListeners.entrySet()) {
			ArrayList<WeakReference<IMSDK.OnDataChangedListener>> list = entry.getValue();
			for (WeakReference<IMSDK.OnDataChangedListener> ref : list) {
				if (ref.get() == listener) {
					list.remove(ref);
					// Leaving the loop right after remove keeps the for-each iterator from
					// stepping over the changed list, which would throw
					// ConcurrentModificationException.
					break;
				}
			}
		}
	}

	static void notifyDataChanged(String customUserID) {
		ArrayList<WeakReference<IMSDK.OnDataChangedListener>> list = dataChangedListeners.get(customUserID);
		if (list == null) {
			return;
		}

		// Iterates over a copy so a listener may add or remove listeners inside onDataChanged
		// without disturbing this loop.
		for (WeakReference<IMSDK.OnDataChangedListener> ref : new ArrayList<WeakReference<IMSDK.OnDataChangedListener>>(list)) {
			if (ref.get() != null) {
				ref.get().onDataChanged();
			}
		}
	}

	/**
	 * The main photo file ID of the user, or "" when it is not known.
	 */
	static String getMainPhotoFileID(String customUserID) {
		if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
			lastError = IMParamJudge.getLastError();
			return "";
		}

		// For the own user the stored ID is returned as is, even when empty, and lastError is left
		// unchanged.
		if (customUserID.equals(IMPrivateMyself.getInstance().getCustomUserID())) {
			return IMPrivateMyself.getInstance().getMainPhotoFileID();
		}

		// A uid of 0 means the user is not known locally, so no user info lookup is tried.
		long uid = IMUsersMgr.getInstance().getUID(customUserID);
		IMPrivateUserInfo userInfo = uid == 0 ? null : IMUsersMgr.getInstance().getUserInfo(uid);
		if (userInfo == null || userInfo.getMainPhotoFileID().length() == 0) {
			lastError = "No main photo for this user.";
			return "";
		}

		return userInfo.getMainPhotoFileID();
	}

	private static IMImagePhoto getPhoto(String customUserID) {
		String fileID = getMainPhotoFileID(customUserID);
		// An empty ID returns null before IMImagesMgr is asked.
		return fileID.length() == 0 ? null : IMImagesMgr.getInstance().getPhoto(fileID);
	}

	private static IMImageThumbnail getThumbnail(String customUserID, int width, int height) {
		String fileID = getMainPhotoFileID(customUserID);
		return fileID.length() == 0 ? null : IMImagesMgr.getInstance().getThumbnail(fileID, width, height);
	}

	public static Bitmap getMainPhotoBitmap(String customUserID) {
		IMImagePhoto photo = getPhoto(customUserID);
		return photo == null ? null : photo.getBitmap();
	}

	public static byte[] getMainPhotoBuffer(String customUserID) {
		IMImagePhoto photo = getPhoto(customUserID);
		return photo == null ? null : photo.getBuffer();
	}

	public static Uri getMainPhotoUri(String customUserID) {
		IMImagePhoto photo = getPhoto(customUserID);
		// A Uri is returned only when the photo also yields a bitmap; a null bitmap gives null
		// here.
		return photo == null || photo.getBitmap() == null ? null : photo.getUri();
	}

	public static Bitmap getMainPhotoThumbnailBitmap(String customUserID, int width, int height) {
		IMImageThumbnail thumbnail = getThumbnail(customUserID, width, height);
		return thumbnail == null ? null : thumbnail.getBitmap();
	}

	public static byte[] getMainPhotoThumbnailBuffer(String customUserID, int width, int height) {
		IMImageThumbnail thumbnail = getThumbnail(customUserID, width, height);
		return thumbnail == null ? null : thumbnail.getBuffer();
	}

	public static Uri getMainPhotoThumbnailUri(String customUserID, int width, int height) {
		IMImageThumbnail thumbnail = getThumbnail(customUserID, width, height);
		// The thumbnail Uri is built from its local file path, again only when a bitmap exists.
		return thumbnail == null || thumbnail.getBitmap() == null ? null : Uri.fromFile(new File(thumbnail.getLocalFullPath()));
	}

	/**
	 * Loads the user's main photo; the timeout is in seconds. Returns the request time in seconds.
	 */
	public static long requestMainPhotoFile(final String customUserID, long timeout,
			final IMSDKMainPhoto.OnBitmapRequestProgressListener listener) {
		final AvatarLoadTask task = new AvatarLoadTask();
		task.customUserId = customUserID;
		// A timeout of zero or less leaves the task's own default in place.
		if (timeout > 0) {
			task.timeout = timeout;
		}
		task.progressListener = new MainPhotoProgress(listener);
		task.failedListener = new MainPhotoFailed(listener);
		// The caller's listener runs before this user's data listeners are told; a null caller
		// listener still triggers that notification.
		task.doneEndListener = new BaseAction.ActionDoneEndListener() {
			@Override
			public void onActionDoneEnd() {
				if (listener != null) {
					listener.onSuccess(task.bitmap, task.buffer);
				}
				notifyDataChanged(customUserID);
			}
		};
		task.start();

		// The start time in seconds, not a completion time; the result comes later through the
		// listener.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Loads a thumbnail of the user's main photo at the given size.
	 */
	public static long requestMainPhotoBitmap(final String customUserID, int width, int height,
			final IMSDKMainPhoto.OnBitmapRequestProgressListener listener) {
		// Unlike requestMainPhotoFile this takes no timeout, so the task keeps its default.
		final ThumbnailLoadTask task = new ThumbnailLoadTask();
		task.customUserId = customUserID;
		task.width = width;
		task.height = height;
		task.progressListener = new MainPhotoProgress(listener);
		task.failedListener = new MainPhotoFailed(listener);
		task.doneEndListener = new BaseAction.ActionDoneEndListener() {
			@Override
			public void onActionDoneEnd() {
				if (listener != null) {
					listener.onSuccess(task.bitmap, task.buffer);
				}
				notifyDataChanged(customUserID);
			}
		};
		task.start();

		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Scales progress from 0-100 to 0-1.
	 */
	static final class MainPhotoProgress implements BaseAction.ProgressListener {
		private final IMSDKMainPhoto.OnBitmapRequestProgressListener listener;

		MainPhotoProgress(IMSDKMainPhoto.OnBitmapRequestProgressListener listener) {
			this.listener = listener;
		}

		@Override
		public void onProgress(double progress) {
			if (listener != null) {
				// For example, 30 from the task becomes 0.3.
				listener.onProgress(progress / 100d);
			}
		}
	}

	static final class MainPhotoFailed implements BaseAction.ActionFailedListener {
		private final IMSDKMainPhoto.OnBitmapRequestProgressListener listener;

		MainPhotoFailed(IMSDKMainPhoto.OnBitmapRequestProgressListener listener) {
			this.listener = listener;
		}

		@Override
		public void onActionFailed(String reason) {
			// Set even when no listener is given, so getLastError reports the failure either way.
			lastError = reason;
			if (listener != null) {
				listener.onFailure(reason);
			}
		}
	}
}
