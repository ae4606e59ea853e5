/*
 * Stand-in for the iFlytek speech SDK: follows one utterance. The stand-in reports its begin and
 * its completion, on the main thread.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {

	public void onSpeakBegin();

	public void onSpeakPaused();

	public void onSpeakResumed();

	public void onBufferProgress(int percent, int beginPos, int endPos, String info);

	public void onSpeakProgress(int percent, int beginPos, int endPos);

	/**
	 * @param error null when the text was spoken to its end
	 */
	public void onCompleted(SpeechError error);

	public void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
