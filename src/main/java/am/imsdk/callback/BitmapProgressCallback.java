/*
 * Forwards task progress to the listener scaled by one hundredth, so a task value of 50 arrives as
 * 0.5.
 */
package am.imsdk.callback;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class BitmapProgressCallback implements BaseAction.ProgressListener {

	private final IMMyself.OnActionProgressListener listener;

	BitmapProgressCallback(IMMyself.OnActionProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onProgress(double progress) {
		if (listener != null) {
			listener.onProgress(progress / 100.0);
		}
	}
}
