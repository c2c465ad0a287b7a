/*
 * Stand-in for iFlytek's speech SDK (com.iflytek.cloud.speech, Msc.jar), which can't be had
 * here. Only the members the app calls. See SpeechRecognizer for where the "recognised" text
 * comes from.
 */
package com.iflytek.cloud.speech;

/** Callbacks of a recognition session, on the main thread. */
public interface RecognizerListener {
	void onBeginOfSpeech();

	void onEndOfSpeech();

	void onError(SpeechError error);

	void onEvent(int eventType, int value1, int value2, String msg);

	void onResult(RecognizerResult results, boolean isLast);

	void onVolumeChanged(int volume);
}
