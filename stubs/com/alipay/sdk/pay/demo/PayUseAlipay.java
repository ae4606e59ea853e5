/*
 * Stand-in for the Alipay SDK's pay helper: there is no Alipay and no billing here, so every
 * payment stays unpaid. pay() answers the handler as Alipay answers a payment the user backs out
 * of: a message (what 1) whose obj is "resultStatus={6001};memo={...};result={}" (9000 would be
 * paid).
 */
package com.alipay.sdk.pay.demo;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

public class PayUseAlipay {

	private static final String TAG = "PayUseAlipay";
	private static final int SDK_PAY_FLAG = 1;

	private Handler mHandler;

	/**
	 * The activity would host Alipay's pay screen; none opens here.
	 */
	public void init(Activity activity, Handler handler) {
		mHandler = handler;
	}

	/**
	 * @param orderSn the server's recharge order
	 * @param money amount in yuan
	 */
	public void pay(String orderSn, String money) {
		Log.i(TAG, "order " + orderSn + " (" + money + " yuan): left unpaid");
		mHandler.obtainMessage(SDK_PAY_FLAG, "resultStatus={6001};memo={用户中途取消};result={}").sendToTarget();
	}
}
