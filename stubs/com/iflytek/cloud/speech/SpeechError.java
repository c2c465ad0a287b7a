/*
 * Stand-in for iFlytek's speech SDK (com.iflytek.cloud.speech), which can't be had here.
 */
package com.iflytek.cloud.speech;

/** An error of a session or of the login. */
public class SpeechError extends Exception {
	private static final long serialVersionUID = 1L;
	private final int errorCode;

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
