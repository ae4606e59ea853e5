package com.quametec.wuwu_driver;

import android.app.Activity;
import android.os.Handler;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付. Builds the pay request from the fields the server returned for a recharge and hands it
 * to WeChat; the result comes back to wxapi/WXPayEntryActivity.
 */
public class WXUsePay {

	private Activity activity;
	/**
	 * The caller's handler, kept with the activity; the result does not come through it.
	 */
	private Handler handler;
	private IWXAPI api;

	public void init(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * The server's prepay fields go into the request as they are. WeChat's sign is an MD5 over
	 * the sorted fields plus the merchant key; the app holds no key, so the request goes out
	 * with an empty sign.
	 */
	public void genPayReq(String appId, String partnerId, String prepayId,
			String nonceStr, String timeStamp) {
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.packageValue = "Sign=WXPay";
		req.sign = "";

		api = WXAPIFactory.createWXAPI(activity, appId);
		api.registerApp(appId);
		api.sendReq(req);
	}
}
