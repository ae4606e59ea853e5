/*
 * Wraps one iFlytek SpeechSynthesizer in a lazily created singleton, so the app speaks text
 * through a single cloud voice and can stop it. Callers obtain the instance with getInstance
 * before calling tts or stop, and the Context from the first call is kept for the singleton's
 * lifetime.
 */
package com.quametec.wuwu_driver.util;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

public class TtsUtil {

	/**
	 * Created by the first getInstance call; later calls ignore the Context they pass.
	 */
	private static TtsUtil ttsUtil = null;
	private Context mContext;
	private SpeechSynthesizer mTts;

	private TtsUtil(Context context) {
		mContext = context;
		mTts = SpeechSynthesizer.createSynthesizer(mContext, null);
	}

	public static TtsUtil getInstance(Context context) {
		if (ttsUtil == null) {
			ttsUtil = new TtsUtil(context);
		}
		return ttsUtil;
	}

	/**
	 * Parameters are set again before each startSpeaking, so every utterance uses the xiaoyan
	 * voice, speed 50, volume 80 and the cloud engine.
	 */
	public void tts(String s) {
		// 设置发音人
		mTts.setParameter("voice_name", "xiaoyan");

		// 设置语速
		mTts.setParameter("speed", "50");

		// 设置音量
		mTts.setParameter("volume", "80");

		// 云端发音
		mTts.setParameter("engine_type", "cloud");

		// 开始合成
		mTts.startSpeaking(s, mSynListener);
	}
	public void stop() {
		if (mTts != null) {
			// Only calls stopSpeaking while speech is in progress.
			if (mTts.isSpeaking()) {
				mTts.stopSpeaking();
			}
		}
	}
	/**
	 * 合成回调监听。
	 */
	private SynthesizerListener mSynListener = new SynthesizerListener() {
		// Every callback is empty, so progress, completion and errors passed to onCompleted are
		// ignored.
		@Override
		public void onSpeakBegin() {
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakResumed() {
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onCompleted(SpeechError error) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
}
