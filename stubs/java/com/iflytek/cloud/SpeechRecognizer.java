/*
 * Stand-in for the iFlytek speech SDK's SpeechRecognizer (com.iflytek.cloud), whose cloud engine
 * can't be had: dictation is handed on to Android's android.speech.SpeechRecognizer. Its best text
 * comes back to the RecognizerListener as one final result in the SDK's dictation JSON,
 * {"ws":[{"cw":[{"w":"text"}]}]}; its loudness as volume 0-30; its errors as SpeechError. Parameter
 * "language" (e.g. "zh_cn") picks the recognition language; the others are kept and not used.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private final Context mContext;
    private final Map<String, String> mParams = new HashMap<String, String>();
    private android.speech.SpeechRecognizer mRecognizer;
    private boolean mListening;

    private SpeechRecognizer(Context context) {
        mContext = context;
    }

    /** Must run on the main thread, as Android's recognizer does; the second argument (an init listener) is not used. */
    public static SpeechRecognizer createRecognizer(Context context, Object initListener) {
        Context app = context.getApplicationContext();
        return new SpeechRecognizer(app != null ? app : context);
    }

    public boolean setParameter(String key, String value) {
        mParams.put(key, value == null ? null : value.trim());
        return true;
    }

    public boolean isListening() {
        return mListening;
    }

    public int startListening(final RecognizerListener listener) {
        if (mRecognizer == null) {
            mRecognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(mContext);
        }
        mRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
                listener.onBeginOfSpeech();
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                // Android reports about -2..10 dB; the SDK's volume runs 0..30.
                int volume = Math.round((rmsdB + 2f) * 30f / 12f);
                listener.onVolumeChanged(Math.max(0, Math.min(30, volume)), null);
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
                listener.onEndOfSpeech();
            }

            @Override
            public void onError(int error) {
                mListening = false;
                listener.onError(new SpeechError("语音识别失败(" + error + ")"));
            }

            @Override
            public void onResults(Bundle results) {
                mListening = false;
                ArrayList<String> texts = results == null ? null
                        : results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
                String text = texts == null || texts.isEmpty() ? "" : texts.get(0);
                listener.onResult(new RecognizerResult(toDictationJson(text)), true);
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        String language = mParams.get("language");
        if (language != null) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language.replace('_', '-'));
        }
        mListening = true;
        mRecognizer.startListening(intent);
        return 0;
    }

    public void stopListening() {
        mListening = false;
        if (mRecognizer != null) {
            mRecognizer.stopListening();
        }
    }

    public void cancel() {
        mListening = false;
        if (mRecognizer != null) {
            mRecognizer.cancel();
        }
    }

    private static String toDictationJson(String text) {
        try {
            JSONObject word = new JSONObject().put("w", text);
            JSONObject wordSet = new JSONObject().put("cw", new JSONArray().put(word));
            return new JSONObject().put("ws", new JSONArray().put(wordSet)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
