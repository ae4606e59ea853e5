/*
 * Drives the login screen. On creation it either finishes at once, when an existing instance was
 * brought to the front, or builds the form. While building the form it reads the push registration
 * id, the IMEI, the stored location and the saved credentials, and it starts a region download.
 * That download writes city data to external storage and recomputes the city id from the stored
 * location's city. The login button validates the phone number and password and posts them. An ok
 * reply stores the driver's fields in preferences and opens MainActivity; any other reply shows
 * either a toast or a logged-in-elsewhere dialog.
 */
package com.quametec.wuwu_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.WuDriverApplication;
import com.quametec.wuwu_driver.bean.LocInfo;
import com.quametec.wuwu_driver.bean.UserBean;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.AndroidUtil;
import com.quametec.wuwu_driver.util.DialogUtil;
import com.quametec.wuwu_driver.util.SharedPrefUtil;
import com.quametec.wuwu_driver.util.StringUtil;
import com.quametec.wuwu_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = "LoginActivity";
	private Context mContext;
	private Button btnLogin, btnLeft, btnRegist, btnPwd;
	private EditText edTel, edPwd;
	private TextView tvTitle;
	private String registrationId;
	private String driver_num;
	/**
	 * Default city id sent with login until a successful region download replaces it through
	 * initCity.
	 */
	String city_id = "321";
	LocInfo locInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 已有实例被带到前台时直接结束
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			setContentView(R.layout.login);
			mContext = this;
			registrationId = JPushInterface
					.getRegistrationID(getApplicationContext());
			// The IMEI is sent as the device number in the login request.
			driver_num = AndroidUtil.getIMEI(this);
			locInfo = SharedPrefUtil.getLocInfo(this);
			findView();
			initDate();
			((WuDriverApplication) getApplicationContext()).addActivity(this);
		}

	}

	private void findView() {
		/** 标题 */
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("登录");

		/** 返回按钮 */
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnLeft.setVisibility(View.INVISIBLE);

		// 登录按钮
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		// 电话号码输入框
		edTel = (EditText) findViewById(R.id.edTel);
		// 密码输入框
		edPwd = (EditText) findViewById(R.id.edPwd);
		// 注册
		btnRegist = (Button) findViewById(R.id.btnRegist);
		btnRegist.setOnClickListener(this);
		// 忘记密码
		btnPwd = (Button) findViewById(R.id.btnPwd);
		btnPwd.setOnClickListener(this);
		// The region request starts while the views are being bound, before any login attempt.
		getRegion();

	}

	private void initDate() {
		// Both branches pre-fill the phone and password from preferences; the first writes each
		// field only when its stored value is non-empty.
		if (SharedPrefUtil.checkLogin(this)) {
			if (!TextUtils.isEmpty(SharedPrefUtil.getTel(mContext))) {
				edTel.setText(SharedPrefUtil.getTel(mContext));
			}
			if (!TextUtils.isEmpty(SharedPrefUtil.getPwd(mContext))) {
				edPwd.setText(SharedPrefUtil.getPwd(mContext));
			}
		} else {
			edTel.setText(SharedPrefUtil.getTel(mContext));
			edPwd.setText(SharedPrefUtil.getPwd(mContext));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnLogin:
			String tel = edTel.getText().toString().trim();
			String pwd = edPwd.getText().toString().trim();
			// Checks run in order: empty phone, phone format, then empty password. Login is called
			// only when all three pass, and each failure shows its own message.
			if (TextUtils.isEmpty(tel)) {
				Tools.toast(LoginActivity.this, "手机号码不能为空！");
			} else if (!StringUtil.isMobileNum(tel)) {
				Toast.makeText(LoginActivity.this, "请输入正确的电话号码",
						Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(pwd)) {
				Tools.toast(LoginActivity.this, "密码不能为空！");
			} else {
				Login(tel, pwd);
			}

			break;
		case R.id.btnRegist:
			Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
			startActivity(intent);
			break;
		case R.id.btnPwd:
			Intent intent_f = new Intent(LoginActivity.this,
					ForgetPwdActivity.class);
			// Type "1" is passed to the forgotten-password screen.
			intent_f.putExtra("type", "1");
			startActivity(intent_f);
			break;
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls see the newest one.
		setIntent(intent);
	}

	/**
	 * 登录
	 */
	private void Login(final String tel, final String pwd) {
		showDialog();
		WuwuDriverHelper wuwuDriverHelper = new WuwuDriverHelper();
		// The push registration id is read again at call time rather than taken from the field set
		// in onCreate.
		wuwuDriverHelper.getLogin(tel, pwd,
				JPushInterface.getRegistrationID(this), driver_num, city_id,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						hidDialog();
						String response = new String(responseBody);
						UserBean userBean = JSON.parseObject(response,
								UserBean.class);
						// On ok, the driver id, phone, password and type go to SharedPrefUtil. The
						// id, phone, type, rating, id card, plate and money also go to the
						// "sp_name" store. MainActivity is then started and this screen finished,
						// so Back does not return to login.
						if (userBean.ok()) {
							SharedPrefUtil.setDriverId(mContext,
									userBean.data.driver_id);
							SharedPrefUtil.setTel(mContext, tel);
							SharedPrefUtil.setPwd(mContext, pwd);
							SharedPrefUtil
									.setDriverType(mContext, userBean.data.type);
							saveStringToSp("sp_name",
									"driver_id",
									userBean.data.driver_id);
							saveStringToSp("sp_name",
									"tel", tel);
							saveStringToSp("sp_name",
									"driver_type",
									userBean.data.type);
							saveStringToSp("sp_name",
									"ratingbar",
									userBean.data.pingfen);
							saveStringToSp("sp_name",
									"idcard",
									userBean.data.idcard);
							saveStringToSp("sp_name",
									"plate_number",
									userBean.data.plate_number);
							saveStringToSp("sp_name",
									"money_string",
									userBean.data.money);
							Intent intent = new Intent(LoginActivity.this,
									com.quametec.wuwu_driver.activity.MainActivity.class);
							startActivity(intent);
							finish();
							Log.i("info", "111");
						} else {
							String msg = userBean.msg;
							// A message mentioning the password or the account review is shown as
							// a toast. Any other message, null included, opens the
							// logged-in-elsewhere dialog, whose button closes it and starts a
							// phone call to support.
							if (msg != null && (msg.contains("密码")
									|| msg.contains("审核"))) {
								Tools.toast(LoginActivity.this, userBean.msg);
							} else {
								DialogUtil
										.haveLoginedDialog(
												LoginActivity.this,
												"您的账号在另一台手机登陆，如有疑问请拨打客服电话 4000000000",
												false, new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														DialogUtil
																.cancleLoginedDialog();
														Intent intent = new Intent(
																Intent.ACTION_CALL);
														Uri data = Uri
																.parse("tel:4000000000");
														intent.setData(data);
														startActivity(intent);
													}
												});
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						hidDialog();
						Tools.toastFailure(LoginActivity.this);
					}
				});
	}

	/**
	 * 获取城市地区
	 */
	private void getRegion() {
		WuwuDriverHelper wuwuDriverHelper = new WuwuDriverHelper();
		wuwuDriverHelper.GetRegion(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				// Without external storage nothing is saved, and city_id keeps its default.
				// Otherwise the raw JSON is written to a fixed folder under the external storage
				// root before the city id is looked up.
				if (AndroidUtil.existSdcard()) {
					File sdFile = Environment.getExternalStorageDirectory();
					String filePath = sdFile.getAbsolutePath() + "/"
							+ "taxis_driver" + "/"
							+ "driverdb";
					AndroidUtil.saveJsonToFile(response, filePath,
							"citydata");
					city_id = initCity(locInfo.city);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the JPush call in onPause, so the push SDK sees each period this screen is
		// in the foreground.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
