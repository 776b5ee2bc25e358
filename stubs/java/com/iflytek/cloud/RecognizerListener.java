/*
 * Stand-in for the iFlytek speech SDK's RecognizerListener (com.iflytek.cloud). The stand-in
 * SpeechRecognizer calls it from Android's RecognitionListener, on the main thread; onEvent is
 * never called.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {

    /** volume 0-30. */
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
