// Stand-in for the iFlytek speech SDK's recogniser callback.
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
	void onBeginOfSpeech();
	void onError(SpeechError error);
	void onResult(RecognizerResult result, boolean isLast);
	void onEndOfSpeech();
	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
	void onVolumeChanged(int volume, byte[] data);
}
