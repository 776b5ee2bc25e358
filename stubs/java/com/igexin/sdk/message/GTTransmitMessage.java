/*
 * Stand-in for the Getui push SDK's GTTransmitMessage (com.igexin.sdk.message): a pushed message's
 * payload, as GTIntentService received it.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private final byte[] mPayload;

    public GTTransmitMessage(byte[] payload) {
        mPayload = payload;
    }

    public byte[] getPayload() {
        return mPayload;
    }
}
