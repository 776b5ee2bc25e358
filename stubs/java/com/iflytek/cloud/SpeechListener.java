/*
 * Stand-in for the iFlytek speech SDK's SpeechListener (com.iflytek.cloud): the callback type only;
 * the stand-in SDK takes no such listener.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface SpeechListener {

    void onEvent(int eventType, Bundle params);

    void onCompleted(SpeechError error);

    void onBufferReceived(byte[] buffer);
}
