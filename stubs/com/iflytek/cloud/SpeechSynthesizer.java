// Stand-in for the iFlytek speech synthesiser (the phone's speaker): it records each text it is
// asked to speak and the settings it speaks with.
package com.iflytek.cloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpeechSynthesizer {
	/** What was spoken, and the settings (voice_name, speed …) the synthesiser speaks with. */
	public static final List<String> spoken = new ArrayList<String>();
	public static final HashMap<String, String> params = new HashMap<String, String>();

	public static SpeechSynthesizer createSynthesizer(Context ctx, InitListener l) {
		if (l != null) l.onInit(0);
		return new SpeechSynthesizer();
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	public String getParameter(String key) {
		return params.get(key);
	}

	public int startSpeaking(String text, SynthesizerListener l) {
		spoken.add(text);
		if (l != null) {
			l.onSpeakBegin();
			l.onCompleted(null);
		}
		return 0;
	}

	public void stopSpeaking() { }
	public boolean destroy() { return true; }
}
