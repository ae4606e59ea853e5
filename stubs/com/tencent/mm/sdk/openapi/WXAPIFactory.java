/*
 * Stand-in for the WeChat SDK: makes the app's IWXAPI.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXBilling(context, appId);
	}
}
