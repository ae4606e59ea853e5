/*
 * Stand-in for the WeChat SDK: there is no WeChat and no billing here, so every payment stays
 * unpaid. A pay request is answered at once, as WeChat would answer one the user backs out of:
 * "<package>.wxapi.WXPayEntryActivity" is started with a pay response (type 5) whose errCode is
 * -2 (cancelled); handleIntent reads it back.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class WXBilling implements IWXAPI {

	private static final String TAG = "WXBilling";
	private static final String EXTRA_TYPE = "wxapi_resp_type";
	private static final String EXTRA_ERR_CODE = "wxapi_resp_err_code";
	private static final String EXTRA_ERR_STR = "wxapi_resp_err_str";
	private static final String EXTRA_PREPAY_ID = "wxapi_resp_prepay_id";

	private Context mContext;
	private String mAppId;

	WXBilling(Context context, String appId) {
		mContext = context;
		mAppId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		mAppId = appId;
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (!(req instanceof PayReq)) {
			return false;
		}
		PayReq payReq = (PayReq) req;
		Log.i(TAG, "pay request for app " + mAppId + ", prepay " + payReq.prepayId + ": left unpaid");
		String pkg = mContext.getPackageName();
		Intent intent = new Intent();
		intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
		intent.putExtra(EXTRA_TYPE, req.getType());
		intent.putExtra(EXTRA_ERR_CODE, -2);
		intent.putExtra(EXTRA_ERR_STR, "用户取消");
		intent.putExtra(EXTRA_PREPAY_ID, payReq.prepayId);
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent.getIntExtra(EXTRA_TYPE, 0) != 5) {
			return false;
		}
		PayResp resp = new PayResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
		resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
		resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
		handler.onResp(resp);
		return true;
	}
}
