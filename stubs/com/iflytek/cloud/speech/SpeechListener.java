/*
 * Stand-in for iFlytek's speech SDK (com.iflytek.cloud.speech), which can't be had here.
 */
package com.iflytek.cloud.speech;

import android.os.Bundle;

/** Callbacks of SpeechUser.login. */
public interface SpeechListener {
	void onData(byte[] data);

	void onCompleted(SpeechError error);

	void onEvent(int eventType, Bundle params);
}
