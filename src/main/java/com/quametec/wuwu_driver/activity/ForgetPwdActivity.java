/*
 * Checks a phone number with a verification code before moving on to a password-change screen.
 * getCheckCode requests a code, stores the value the server returns in checkCode, and starts a
 * 60-second MyCount that disables the send button. onClick then compares the typed code with that
 * stored value locally. The "type" extra read in onCreate picks the next screen: "1" opens
 * ForgetPwdTwoActivity with the number, and anything else opens UpdatePwdActivity.
 */
package com.quametec.wuwu_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.WuDriverApplication;
import com.quametec.wuwu_driver.bean.UserBean;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.StringUtil;
import com.quametec.wuwu_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class ForgetPwdActivity extends BaseActivity  implements View.OnClickListener{

	private Button btnLeft,btnNext;
	private TextView tvTitle;
	private Button btn_ok;
	private Button btnCode;
	
	private EditText edTel,edCode;
	private Context context;
	/**
	 * Holds the code from the latest successful request. While it is still null no typed code can
	 * match, because code.equals(null) is false.
	 */
	private String checkCode = null;
	/**
	 * At most one timer runs, because a successful request cancels the previous timer before
	 * starting another.
	 */
	private MyCount myCount;
	private String type;
	
	private String TAG = ForgetPwdActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_pwd);
		context = this;
		type = getIntent().getStringExtra("type");
		initView();
		
		((WuDriverApplication) getApplicationContext()).addActivity(this);
	}
	
	private void initView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("重置登录密码");

		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);

		btnCode = (Button) findViewById(R.id.btnCode);
		btnCode.setOnClickListener(this);
		
		edTel = (EditText) findViewById(R.id.edTel);
		edCode = (EditText) findViewById(R.id.edCode);
	}
	
	/**
	 * 获取验证码
	 */
	private void getCheckCode() {
		String mobile = edTel.getText().toString().trim();
		// Only emptiness and a length of exactly 11 are checked here; onClick applies
		// StringUtil.isMobileNum later.
		if (TextUtils.isEmpty(mobile)) {
			Tools.toast(this, "请输入手机号码！");
			return;
		} else if (mobile.length() != 11) {
			Tools.toast(this, "手机号码不正确，请重新输入！");
			return;
		}
		showDialog();
		new WuwuDriverHelper().getCheckCode(mobile,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						hidDialog();
						// the response carries the verification code, so its body is not logged
						Log.i(TAG, "check code response received");
						// The server's msg is shown for both outcomes, but only an ok reply stores
						// the code and starts the countdown.
						UserBean userBean = JSON.parseObject(result, UserBean.class);
						Tools.toast(context, userBean.msg);
						if (userBean.ok()) {
							checkCode = userBean.code;
							if (myCount != null) {
								myCount.cancel();
							}
							// 60000 ms with 1000 ms ticks keeps the button disabled for about a
							// minute.
							myCount = new MyCount(60000, 1000);
							myCount.start();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// No message is shown, and since no countdown started, the send button can
						// be pressed again at once.
						hidDialog();
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCode:
			getCheckCode();
			break;
		case R.id.btnNext:
			String tel = edTel.getText().toString().trim();
			String code = edCode.getText().toString().trim();
			// Checks run in order and stop at the first failure: empty number, invalid number,
			// empty code, then a code that differs from checkCode.
			if (TextUtils.isEmpty(tel)) {
				Tools.toast(this, "手机号码不能为空！");
				break;
			} else if(!StringUtil.isMobileNum(tel)){
				Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_LONG).show();
				break;
			} else if (TextUtils.isEmpty(code)) {
				Tools.toast(this, "验证码不能为空！");
				break;
			} else if (!code.equals(checkCode)) {
				Tools.toast(this, "验证码不正确，请重新输入！");
				break;
			} else if (type.equals("1")) {
				Intent intent = new Intent(context,ForgetPwdTwoActivity.class);
				intent.putExtra("tel", tel);
				startActivity(intent);
			}else {
				Intent intent = new Intent(context,UpdatePwdActivity.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from writing to btnCode after the screen is destroyed.
		if (myCount != null) {
			myCount.cancel();
		}
	}
	
	
	/**
	 * Drives the send button's label and clickability while a code is pending.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the original label and lets a new code be requested.
			btnCode.setText("发送验证码");
			btnCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Uses whole seconds by integer division; for example, 45500 ms left shows "45秒内有效".
			// Clickability is turned off again on every tick.
			btnCode.setText(millisUntilFinished / 1000 + "秒内有效");
			btnCode.setClickable(false);
		}
	}

}
