/*
 * Stand-in for iFlytek's speech SDK (com.iflytek.cloud.speech, Msc.jar), which can't be had
 * here. It records nothing: the "recognised" text is the system property iflytek.iat.text, or
 * else the content of the file iflytek_iat.txt in the app's files directory. startListening
 * begins a session; stopListening ends it and hands the text over as the SDK's "iat" JSON (one
 * "ws" word per space-separated part), so the app parses it as it would a real result. With no
 * text, stopListening reports a "no speech" error instead.
 */
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
	/** iFlytek's code for "no speech was heard" */
	public static final int ERROR_NO_MATCH = 10118;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<String, String>();
	private RecognizerListener mListener = null;
	private boolean listening = false;

	private SpeechRecognizer(Context context) {
		mContext = context;
	}

	public static SpeechRecognizer createRecognizer(Context context) {
		return new SpeechRecognizer(context);
	}

	/**
	 * Parameters are only stored here and nothing in this stub reads them, unlike the real SDK,
	 * which uses them to set up recognition.
	 */
	public void setParameter(String key, String value) {
		params.put(key, value);
	}

	public String getParameter(String key) {
		return params.get(key);
	}

	public boolean isListening() {
		return listening;
	}

	/** Starts a session: begin of speech and some volume are reported. */
	public void startListening(final RecognizerListener listener) {
		mHandler.removeCallbacksAndMessages(null);
		mListener = listener;
		listening = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBeginOfSpeech();
				// One fixed volume is reported once, where the real SDK reports the volume again
				// and again while it records.
				listener.onVolumeChanged(10);
			}
		});
	}

	/** Ends the session: the text as the last result, or a "no speech" error. */
	public void stopListening() {
		if (!listening || mListener == null) {
			return;
		}
		listening = false;
		final RecognizerListener listener = mListener;
		final String text = recognisedText();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (text.length() == 0) {
					listener.onError(new SpeechError(ERROR_NO_MATCH, "no speech"));
				} else {
					listener.onResult(new RecognizerResult(iatJson(text)), true);
					listener.onEndOfSpeech();
				}
			}
		});
	}

	/** Drops the session without a result. */
	public void cancel() {
		listening = false;
		mHandler.removeCallbacksAndMessages(null);
	}

	public void destroy() {
		cancel();
		mListener = null;
	}

	private String recognisedText() {
		String text = System.getProperty("iflytek.iat.text");
		if (text == null && mContext != null) {
			File f = new File(mContext.getFilesDir(), "iflytek_iat.txt");
			if (f.isFile()) {
				try {
					InputStream in = new FileInputStream(f);
					try {
						byte[] b = new byte[(int) f.length()];
						int n = 0;
						while (n < b.length) {
							int r = in.read(b, n, b.length - n);
							if (r < 0) {
								break;
							}
							n += r;
						}
						text = new String(b, 0, n, "UTF-8");
					} finally {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return text == null ? "" : text.trim();
	}

	/** {"sn":1,"ls":true,"ws":[{"cw":[{"w":part,"sc":0}]}, ...]} */
	static String iatJson(String text) {
		try {
			JSONArray ws = new JSONArray();
			for (String part : text.split("(?<=\\s)")) {
				JSONObject w = new JSONObject();
				w.put("w", part);
				w.put("sc", 0);
				JSONObject word = new JSONObject();
				word.put("cw", new JSONArray().put(w));
				ws.put(word);
			}
			JSONObject o = new JSONObject();
			o.put("sn", 1);
			o.put("ls", true);
			o.put("ws", ws);
			return o.toString();
		} catch (JSONException e) {
			return "";
		}
	}
}
