/*
 * Stand-in for the iFlytek speech SDK's SpeechUtility (com.iflytek.cloud). The SDK's cloud service
 * can't be had: speech goes to Android's own engines (see SpeechSynthesizer, SpeechRecognizer), so
 * the parameters it is given (the app id) are not kept.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
