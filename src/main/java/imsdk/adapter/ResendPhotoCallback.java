/*
 * Handles the result of a photo resend: only a failure with error "102" gives feedback, a long
 * Toast with a fixed message, while success, progress and other failures are ignored.
 */
package imsdk.adapter;

import android.widget.Toast;

import imsdk.data.IMMyself;

final class ResendPhotoCallback implements IMMyself.OnActionProgressListener {
	private ResendClickListener listener;
	ResendPhotoCallback(ResendClickListener listener){
		this.listener = listener;
	}

	@Override
	public final void onSuccess() {}

	@Override
	public final void onProgress(double progress) {}

	@Override
	public final void onFailure(String errorInfo) {
		if (errorInfo.equals("102")) {
			Toast.makeText(listener.adapter.context,
					"\u5bf9\u65b9\u8fd8\u6ca1\u6709\u5b89\u88c5\u6700\u8fd1\u7248\u672c\uff0c\u6682\u4e0d\u80fd\u6536\u5230\u6d88\u606f",
					Toast.LENGTH_LONG).show();
		}
	}

}
