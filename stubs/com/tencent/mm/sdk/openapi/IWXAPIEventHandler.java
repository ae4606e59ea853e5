/*
 * Stand-in for the WeChat SDK: receives what IWXAPI.handleIntent finds in an intent from WeChat.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	/**
	 * A request from WeChat; the stand-in sends none.
	 */
	public void onReq(BaseReq req);

	public void onResp(BaseResp resp);
}
