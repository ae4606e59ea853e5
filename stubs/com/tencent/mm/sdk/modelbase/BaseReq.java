/*
 * Stand-in for the WeChat SDK: a request the app sends to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/**
	 * The kind of request (5: pay).
	 */
	public abstract int getType();
}
