/*
 * Wraps one TextToSpeech engine per instance, set to the device configuration locale at half the
 * normal speaking rate. After stopSpeech the engine is shut down and nulled, so the instance stays
 * silent from then on and a new TTSUtil is needed to speak again.
 */
package com.branolor.woxiao_teacher.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 语音朗读
 */

public class TTSUtil {
    private Context mContext;
    private TextToSpeech speech;

    public TTSUtil(Context context) {
        this.mContext = context;
        speech = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {

            }
        });

        Locale locale = mContext.getResources().getConfiguration().locale;
        speech.setLanguage(locale);
        speech.setSpeechRate(0.5f);
    }

    public void speechText(String text) {
        if (speech == null) {
            return;
        }
        // 默认是手机默认语言
        speech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Once the engine is null, repeated calls do nothing.
     */
    public void stopSpeech() {
        if (speech != null) {
            if (speech.isSpeaking()) {
                speech.stop();
            }
            speech.shutdown();
            speech = null;
        }
    }
}
