/*
 * Stand-in for the iFlytek speech SDK: told when a synthesizer is ready (code 0).
 */
package com.iflytek.cloud;

public interface InitListener {

	public void onInit(int code);
}
