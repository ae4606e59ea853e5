/*
 * Stand-in for the WeChat SDK: the app's line to WeChat (see WXAPIFactory).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	public boolean registerApp(String appId);

	/**
	 * Sends a request; the answer comes back later as an intent to the app's entry activity.
	 */
	public boolean sendReq(BaseReq req);

	/**
	 * Reads WeChat's answer from an intent and gives it to the handler; false when the intent
	 * carries none.
	 */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
