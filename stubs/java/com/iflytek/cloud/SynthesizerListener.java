/*
 * Stand-in for the iFlytek speech SDK's SynthesizerListener (com.iflytek.cloud). The stand-in
 * SpeechSynthesizer calls onSpeakBegin and onCompleted, both on the main thread; the rest are never
 * called because Android's TextToSpeech reports no buffering, progress, pause or resume.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {

    void onSpeakBegin();

    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onSpeakPaused();

    void onSpeakResumed();

    void onSpeakProgress(int percent, int beginPos, int endPos);

    /** Called when the text has been spoken (error null) or could not be (error set). */
    void onCompleted(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
