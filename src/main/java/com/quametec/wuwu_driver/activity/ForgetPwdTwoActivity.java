/*
 * Second step of a password reset: it takes the phone number passed in as the "tel" extra and lets
 * the user enter a new password. The password is checked locally, then sent with that number
 * through WuwuDriverHelper.getForgetPwd. A progress dialog is shown before the request and hidden
 * in both callbacks. If the server answers ok, the user is sent to LoginActivity and this screen
 * closes; the server's message is toasted either way.
 */
package com.quametec.wuwu_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.WuDriverApplication;
import com.quametec.wuwu_driver.bean.CommonBean;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class ForgetPwdTwoActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText etPwd;
	private Context context;
	private Button btnLeft, btnSubmit;
	private TextView tvTitle;
	private String checkCode = null;
	private RegistActivity.MyCount myCount;
	private String mobile;
	private String TAG = ForgetPwdTwoActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_pwd_two);
		context = this;
		// The number must arrive as the "tel" extra, because it is sent unchanged with the new
		// password in getForgetPwd.
		mobile = getIntent().getStringExtra("tel");
		initView();
		WuDriverApplication app = (WuDriverApplication) getApplicationContext();
		app.addActivity(this);

	}
	private void initView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("重置登录密码");
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		etPwd = (EditText) findViewById(R.id.etPwd);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void getForgetPwd(String pwd){
		showDialog();
		// The request runs asynchronously and its callbacks arrive later, so the dialog shown just
		// above is closed inside both onSuccess and onFailure.
		new WuwuDriverHelper().getForgetPwd(mobile, pwd, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The body is decoded with the platform default charset before being parsed as a
				// CommonBean.
				String result = new String(responseBody);
				hidDialog();
				Log.i(TAG, result);
				CommonBean commonBean = JSON.parseObject(result, CommonBean.class);
				// Only an ok result opens the login screen and finishes this one. The toast below
				// runs for both outcomes, so a rejection shows the server's msg and leaves the
				// user here.
				if (commonBean.ok()) {
					Intent intent = new Intent(context,LoginActivity.class);
					startActivity(intent);
					finish();
				}
				Tools.toast(context, commonBean.msg);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hidDialog();
			}
		});
	}

	/**
	 * btnLeft gets its own listener in initView, so in practice only btnSubmit reaches this
	 * method.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnSubmit:
			// The input is trimmed first, so surrounding spaces never count toward the length. For
			// example, " abc12 " becomes "abc12" with 5 characters and is rejected by the under-6
			// check.
			String pwd = etPwd.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				Tools.toast(this, "密码不能为空！");
				return;
			}
			// The checks run in order (empty, then under 6, then over 12), so only passwords of 6
			// to 12 trimmed characters reach the request.
			if (pwd.length() < 6) {
				Tools.toast(this, "密码不能少于6位，请重新输入！");
				return;
			}
			
			if (pwd.length()>12) {
				Tools.toast(this, "密码不能大于12位，请重新输入！");
				return;
			}
			getForgetPwd(pwd);
			break;
		}
	}
	
	

}
