/*
 * Stand-in for the iFlytek speech SDK's SpeechSynthesizer (com.iflytek.cloud), whose cloud engine
 * can't be had: each text is handed on to Android's TextToSpeech (under Robolectric its shadow records
 * what was spoken). The listener hears onSpeakBegin when speech starts and onCompleted when it ends
 * (error null) or fails, both on the main thread; stopSpeaking ends speech with no callback.
 * Parameters: "speed", "pitch" and "volume" on the SDK's 0-100 scale (50 = normal speed and pitch).
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final TextToSpeech mTts;
    private final Map<String, String> mParams = new HashMap<String, String>();
    /** Listener of each utterance that is still being spoken, by utterance id. */
    private final Map<String, SynthesizerListener> mListeners = new HashMap<String, SynthesizerListener>();
    /** Utterances handed in before the engine was bound: {id, text}. */
    private final List<String[]> mPending = new ArrayList<String[]>();
    private boolean mInitDone;
    private int mNextId;

    /** The second argument (an init listener) is not used. */
    public static SpeechSynthesizer createSynthesizer(Context context, Object initListener) {
        Context app = context.getApplicationContext();
        return new SpeechSynthesizer(app != null ? app : context);
    }

    private SpeechSynthesizer(Context context) {
        mTts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                onEngineInit(status);
            }
        });
        mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                final SynthesizerListener listener = listenerOf(utteranceId, false);
                if (listener != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSpeakBegin();
                        }
                    });
                }
            }

            @Override
            public void onDone(String utteranceId) {
                complete(listenerOf(utteranceId, true), null);
            }

            @Override
            public void onError(String utteranceId) {
                complete(listenerOf(utteranceId, true), new SpeechError("语音合成失败"));
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                listenerOf(utteranceId, true);
            }
        });
    }

    public boolean setParameter(String key, String value) {
        mParams.put(key, value == null ? null : value.trim());
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        String utteranceId;
        synchronized (this) {
            utteranceId = "tts" + (mNextId++);
            if (listener != null) {
                mListeners.put(utteranceId, listener);
            }
        }
        applyParameters();
        if (mTts.speak(text, TextToSpeech.QUEUE_ADD, volumeParams(), utteranceId) != TextToSpeech.SUCCESS) {
            synchronized (this) {
                if (!mInitDone) {
                    // Android's engine speaks only once it is bound; this text follows in onEngineInit.
                    mPending.add(new String[] { utteranceId, text });
                    return 0;
                }
            }
            complete(listenerOf(utteranceId, true), new SpeechError("语音合成失败"));
            return TextToSpeech.ERROR;
        }
        return 0;
    }

    public void stopSpeaking() {
        synchronized (this) {
            mListeners.clear();
            mPending.clear();
        }
        mTts.stop();
    }

    private void onEngineInit(int status) {
        List<String[]> pending;
        synchronized (this) {
            mInitDone = true;
            pending = new ArrayList<String[]>(mPending);
            mPending.clear();
        }
        for (String[] utterance : pending) {
            if (status != TextToSpeech.SUCCESS
                    || mTts.speak(utterance[1], TextToSpeech.QUEUE_ADD, volumeParams(), utterance[0]) != TextToSpeech.SUCCESS) {
                complete(listenerOf(utterance[0], true), new SpeechError("语音合成失败"));
            }
        }
    }

    private void applyParameters() {
        float speed = scaled("speed", 50f);
        if (speed > 0) {
            mTts.setSpeechRate(speed);
        }
        float pitch = scaled("pitch", 50f);
        if (pitch > 0) {
            mTts.setPitch(pitch);
        }
    }

    private Bundle volumeParams() {
        Bundle params = new Bundle();
        float volume = scaled("volume", 100f);
        if (volume >= 0) {
            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, Math.min(volume, 1f));
        }
        return params;
    }

    /** The parameter divided by its normal value, or -1 when it is not set or not a number. */
    private float scaled(String key, float normal) {
        try {
            return Integer.parseInt(mParams.get(key)) / normal;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private synchronized SynthesizerListener listenerOf(String utteranceId, boolean remove) {
        return remove ? mListeners.remove(utteranceId) : mListeners.get(utteranceId);
    }

    private void complete(final SynthesizerListener listener, final SpeechError error) {
        if (listener == null) {
            return;
        }
        // Always posted, so that a failure inside startSpeaking still arrives after it returns.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(error);
            }
        });
    }
}
