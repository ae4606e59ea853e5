/*
 * Receives WeChat payment results delivered by intent and shows the outcome in a dialog. onCreate
 * and onNewIntent both pass the current intent to the WeChat API's handleIntent, which calls back
 * onResp on this activity. onResp turns the response's error code into a message and opens the
 * dialog, and closing that dialog by its button or the back key finishes the activity.
 */
package com.quametec.wuwu_driver.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.util.DialogUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	/**
	 * Kept as a field so the button listener can cancel it; each call to showPayResultDialog
	 * replaces it.
	 */
	Dialog payResultDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
	        
    	api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Makes getIntent return the newest intent instead of the one that first started the
		// activity.
		setIntent(intent);
    	api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
        
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		String result;
		// 5: pay-by-WeChat response type
		if (resp.getType() == 5) {
			
			// Only -2 (user cancelled) and -1 (signature error) get their own text; every other
			// code, 0 included, falls to the success branch.
			if(resp.errCode == -2)
				{
					result = "支付结果：用户取消";
					 showPayResultDialog(result);
				}
			else if(resp.errCode == -1)
				{
					result = "支付结果：签名错误";
					showPayResultDialog(result);
				}
				else
				{
					result = "支付成功";
					showPayResultDialog(result);
				}
			
		}
	}
	private void showPayResultDialog(String infoMsg){
		payResultDialog = DialogUtil.showPayResult(WXPayEntryActivity.this);
		TextView tvResult = (TextView) payResultDialog.findViewById(R.id.tvResult);
		tvResult.setText(infoMsg);
		Button btntrue = (Button) payResultDialog.findViewById(R.id.btntrue);
		Button btn_cancel = (Button) payResultDialog.findViewById(R.id.btn_cancel);
		// The cancel button is hidden, so confirm is the only button shown.
		btn_cancel.setVisibility(View.GONE);
		btntrue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				payResultDialog.cancel();
				WXPayEntryActivity.this.finish();
			
				
				
			}	
		});
		payResultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the back key after finishing; other keys return false
				// and keep the dialog's normal handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					 WXPayEntryActivity.this.finish();
					 return true;
				}
				return false;
			}
		});
	}
}
