// Stand-in for the iFlytek recogniser dialog: showing it listens once, through the recogniser
// stand-in's microphone, and hands the result to the listener.
package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

public class RecognizerDialog {
	private RecognizerDialogListener listener;
	private final SpeechRecognizer recognizer;

	public RecognizerDialog(Context ctx, InitListener l) {
		recognizer = SpeechRecognizer.createRecognizer(ctx, l);
	}

	public void setListener(RecognizerDialogListener l) {
		listener = l;
	}

	public void setParameter(String key, String value) {
		recognizer.setParameter(key, value);
	}

	public void show() {
		recognizer.startListening(new RecognizerListener() {
			public void onBeginOfSpeech() { }
			public void onEndOfSpeech() { }
			public void onEvent(int a, int b, int c, android.os.Bundle o) { }
			public void onVolumeChanged(int v, byte[] d) { }
			public void onError(SpeechError e) { if (listener != null) listener.onError(e); }
			public void onResult(RecognizerResult r, boolean last) { if (listener != null) listener.onResult(r, last); }
		});
	}

	/**
	 * An empty body in this stub, unlike the iFlytek RecognizerDialog, whose dismiss closes the
	 * dialog window that show() puts on screen.
	 */
	public void dismiss() { }
}
