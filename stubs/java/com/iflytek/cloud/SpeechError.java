/*
 * Stand-in for the iFlytek speech SDK's SpeechError (com.iflytek.cloud): the error the stand-in
 * synthesizer and recognizer hand to their listeners, described in words.
 */
package com.iflytek.cloud;

public class SpeechError {

    private final String mDescription;

    public SpeechError(String description) {
        mDescription = description;
    }

    public String getErrorDescription() {
        return mDescription;
    }
}
