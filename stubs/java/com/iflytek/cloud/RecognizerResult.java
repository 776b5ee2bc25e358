/*
 * Stand-in for the iFlytek speech SDK's RecognizerResult (com.iflytek.cloud): the recognised text
 * as the SDK's dictation JSON, {"ws":[{"cw":[{"w":"..."}]}]} (see SpeechRecognizer).
 */
package com.iflytek.cloud;

public class RecognizerResult {

    private final String mResultString;

    public RecognizerResult(String resultString) {
        mResultString = resultString;
    }

    public String getResultString() {
        return mResultString;
    }
}
