/*
 * Stand-in for iFlytek's speech SDK (com.iflytek.cloud.speech), which can't be had here.
 * There is no iFlytek account: login always succeeds.
 */
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechUser {
	private static final SpeechUser user = new SpeechUser();

	public static SpeechUser getUser() {
		return user;
	}

	/** Reports success to the listener on the main thread. */
	public boolean login(Context context, String userName, String password, String params,
			final SpeechListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onCompleted(null);
				}
			});
		}
		return true;
	}
}
