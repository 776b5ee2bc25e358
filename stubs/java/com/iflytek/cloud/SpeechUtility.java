/*
 * Stand-in for the iFlytek speech SDK's SpeechUtility (com.iflytek.cloud). The SDK's cloud service
 * can't be had: speech goes to Android's own engines (see SpeechSynthesizer, SpeechRecognizer), so
 * this only keeps the parameters it is given (the app id).
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private final String mParams;

    private SpeechUtility(String params) {
        mParams = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility(params);
    }
}
