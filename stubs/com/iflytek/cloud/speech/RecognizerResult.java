/*
 * Stand-in for iFlytek's speech SDK (com.iflytek.cloud.speech), which can't be had here.
 */
package com.iflytek.cloud.speech;

/** One result: the "iat" JSON text {"ws":[{"cw":[{"w":"..."}]}, ...]}. */
public class RecognizerResult {
	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
