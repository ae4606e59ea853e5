/*
 * Settings screen with a back button and three rows that open other screens. The
 * compatibility-info and driver-guide rows both open UsDetailActivity, distinguished by the title
 * and a type extra of "1" or "2". The password row opens ForgetPwdActivity with type "2". The
 * activity registers itself with the application on create. It also defines server calls for
 * logout, changing direction and changing the ride type; each parses the response into a
 * CommonBean and toasts its msg.
 */
package com.quametec.wuwu_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.WuDriverApplication;
import com.quametec.wuwu_driver.bean.CommonBean;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.AndroidUtil;
import com.quametec.wuwu_driver.util.SharedPrefUtil;
import com.quametec.wuwu_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class SetActivity extends  BaseActivity implements View.OnClickListener{
	String special_type = "1";
	private TextView tvTitle;
	private Button btnLeft;
	private Button btnRight;
	private LinearLayout llPwd;
	private LinearLayout llVersionInfo;
	private LinearLayout llZhinan;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		mContext = this;
		// Views are bound before the activity registers itself with the application.
		findView();
		((WuDriverApplication)this.getApplicationContext()).addActivity(this);
	}

	private void findView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);		
		tvTitle.setText("设置");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		// The back button gets its icon here, in code.
		btnLeft.setBackgroundResource(R.drawable.ic_left);
		btnLeft.setOnClickListener(this);
		
		btnRight = (Button) findViewById(R.id.btnRight);
		// This screen has no right-hand action, so the shared title bar's right button is hidden.
		btnRight.setVisibility(View.GONE);
		
		llPwd = (LinearLayout) findViewById(R.id.llPwd);
		llPwd.setOnClickListener(this);
		
		llVersionInfo = (LinearLayout) findViewById(R.id.llVersionInfo);
		llVersionInfo.setOnClickListener(this);
		
		llZhinan = (LinearLayout) findViewById(R.id.llZhinan);
		llZhinan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
	       case R.id.btnLeft:
	    	   finish();
			break;
		case R.id.llVersionInfo://兼容信息
			// UsDetailActivity receives the same extras for both rows; only the title and type
			// differ.
			Intent intent = new Intent(mContext, UsDetailActivity.class);
			intent.putExtra("title", "版本兼容信息");
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		case R.id.llZhinan://司机服务指南
			Intent guideIntent = new Intent(mContext, UsDetailActivity.class);
			guideIntent.putExtra("title", "司机服务指南");
			guideIntent.putExtra("type", "2");
			startActivity(guideIntent);
			break;
		case R.id.llPwd:
			Intent pwdIntent = new Intent(mContext, ForgetPwdActivity.class);
			// ForgetPwdActivity receives type "2" as a string extra.
			pwdIntent.putExtra("type", "2");
			startActivity(pwdIntent);
			break;
		}
		
	}
	
	/**
	 * 司机退出登录
	 */
	private void getLoginOut(){
		// The logout request is sent with the driver id read from SharedPrefUtil.
		new WuwuDriverHelper().getLogout(SharedPrefUtil.getDriverId(mContext), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] result) {
				String res = new String(result);
				// Fastjson maps the raw body onto CommonBean; a body that does not parse leaves no
				// bean and the toast below is not reached.
				CommonBean commonBean = JSON.parseObject(res, CommonBean.class);
				// Only an ok response clears the stored user and exits the app; the server message
				// is toasted in both cases.
				if(commonBean.ok()){
					//清除保存的用户信息
					SharedPrefUtil.clearUserBean(mContext);
					AndroidUtil.exitApp(SetActivity.this);
				}
				Tools.toast(mContext, commonBean.msg);
			}

			// A network failure gives the user no feedback.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				
			}
		});
	}
	
	/**
	 * 司机变更方向
	 */
	private void getchangeDirection(String direct){
		new WuwuDriverHelper().getChangeDirection(SharedPrefUtil.getDriverId(mContext), direct ,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] result) {
				String res = new String(result);
				CommonBean commonBean = JSON.parseObject(res, CommonBean.class);
				// Toasts the server message and closes the screen without checking
				// commonBean.ok().
				Tools.toast(mContext, commonBean.msg);
				finish();
				
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				
			}
		});
	}
	
	/**
	 * 司机变更顺风车类型
	 * @param direct
	 * @param has_seat
	 */
	private void getchangeShuttleBusType(String direct, String has_seat){
		// The dialog is hidden in both callbacks, so it cannot stay open after the request ends.
		showDialog();
		new WuwuDriverHelper().getChangeShuttleBusType(SharedPrefUtil.getDriverId(mContext), direct,has_seat ,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] result) {
				hidDialog();
				String res = new String(result);
				// Logs the raw response under the tag "tag" before it is parsed.
				Log.i("tag", "getchangeShuttleBusType" + res);
				CommonBean commonBean = JSON.parseObject(res, CommonBean.class);
				Tools.toast(mContext, commonBean.msg);
				finish();
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			    // A failure only hides the dialog; the screen stays open and no message is shown.
			    hidDialog();
			}
		});
	}
}
