/*
 * Stand-in for the iFlytek speech SDK: there is no speech engine here. It logs what it would
 * speak (tag "SpeechSynthesizer") and reports begin, then completion after the time the text
 * would take at the set speed, to the listener on the main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

	private static final String TAG = "SpeechSynthesizer";

	private Map<String, String> mParams = new HashMap<String, String>();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mCompletion;

	private SpeechSynthesizer() {
	}

	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		if (listener != null) {
			synthesizer.mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return synthesizer;
	}

	public boolean setParameter(String key, String value) {
		mParams.put(key, value);
		return true;
	}

	/**
	 * Stops what is being spoken and speaks the text. Returns 0 (success).
	 */
	public int startSpeaking(String text, final SynthesizerListener listener) {
		stopSpeaking();
		Log.i(TAG, "speak: " + text);
		// about 5 characters a second at the middle speed, 50
		String speed = mParams.get("speed");
		long duration = text.length() * 200L * 50 / (speed == null ? 50 : Integer.parseInt(speed));
		mCompletion = new Runnable() {
			@Override
			public void run() {
				mCompletion = null;
				listener.onCompleted(null);
			}
		};
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSpeakBegin();
			}
		});
		mHandler.postDelayed(mCompletion, duration);
		return 0;
	}

	public boolean isSpeaking() {
		return mCompletion != null;
	}

	/**
	 * Cuts the text short; no completion is reported for it.
	 */
	public void stopSpeaking() {
		mHandler.removeCallbacksAndMessages(null);
		mCompletion = null;
	}
}
