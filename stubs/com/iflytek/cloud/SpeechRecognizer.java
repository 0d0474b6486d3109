// Stand-in for the iFlytek speech recogniser. The microphone is a device: the stand-in hears the
// sentence last handed to hear(), and answers it as IAT JSON, one word entry per character; a
// sentence handed in parts comes as one result a part, the last one marked last.
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

public class SpeechRecognizer {
	private static String[] heard;
	private final HashMap<String, String> params = new HashMap<String, String>();

	/** What the microphone picks up next. */
	public static void hear(String... sentence) {
		heard = sentence;
	}

	static String[] take() {
		String[] s = heard;
		heard = null;
		return s;
	}

	static String iat(String sentence) {
		try {
			JSONArray ws = new JSONArray();
			for (int i = 0; i < sentence.length(); i++)
				ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", sentence.substring(i, i + 1)))));
			return new JSONObject().put("sn", 1).put("ls", true).put("ws", ws).toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static SpeechRecognizer createRecognizer(Context ctx, InitListener l) {
		if (l != null) l.onInit(0);
		return new SpeechRecognizer();
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	public int updateLexicon(String name, String words, LexiconListener l) {
		if (l != null) l.onLexiconUpdated(name, null);
		return 0;
	}

	/** The speech comes after listening has started, on the main thread, as the recogniser's callbacks do. */
	public int startListening(final RecognizerListener l) {
		final String[] s = take();
		new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				l.onBeginOfSpeech();
				l.onEndOfSpeech();
				if (s == null) l.onError(new SpeechError(10118, "no speech"));
				else for (int i = 0; i < s.length; i++) l.onResult(new RecognizerResult(iat(s[i])), i == s.length - 1);
			}
		});
		return 0;
	}

	public void stopListening() { }
	public void cancel() { }
	public boolean destroy() { return true; }
}
