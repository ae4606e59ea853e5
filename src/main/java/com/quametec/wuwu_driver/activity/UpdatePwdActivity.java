/*
 * Changes the driver's password. A button click reads the old, new and confirm fields, checks them
 * locally, then sends the stored driver id with the old and new passwords to the server. On an ok
 * reply it opens LoginActivity and finishes; the server's message is toasted either way. The
 * activity registers itself with the application and forwards resume and pause to JPush.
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
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.WuDriverApplication;
import com.quametec.wuwu_driver.bean.CommentBean;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.AndroidUtil;
import com.quametec.wuwu_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class UpdatePwdActivity extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;
	private String TAG = "UpdatePwdActivity";
	private Button btnLogin;
	private TextView tvTitle;
	private Button btnLeft;
	private Button btnUpdate;
	private EditText etNewPwd;
	private EditText etOkPwd;
	private EditText etOldPwd;
	private EditText edTel;
	private EditText edPwd;
	private String registrationId;
	private String driver_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_pwd);
		mContext = this;
		Log.i(TAG, "极光id" + registrationId);

		// Reads the device IMEI into driver_num.
		driver_num = AndroidUtil.getIMEI(this);
		findView();
		initDate();
		((WuDriverApplication) getApplicationContext()).addActivity(this);
	}

	private void findView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("修改密码");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnLeft.setVisibility(View.VISIBLE);

		btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnUpdate.setOnClickListener(this);

		etOldPwd = (EditText) findViewById(R.id.etOldPwd);
		etNewPwd = (EditText) findViewById(R.id.etnewPwd);
		etOkPwd = (EditText) findViewById(R.id.etOkPwd);

	}

	private void initDate() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;

		case R.id.btnUpdate:
			// Input is trimmed, so whitespace-only entries count as empty and surrounding spaces
			// are not sent.
			String old_pwd = etOldPwd.getText().toString().trim();
			String new_pwd = etNewPwd.getText().toString().trim();
			String repeat_pwd = etOkPwd.getText().toString().trim();

			// The checks run in order; the first one that fails shows its message and break ends
			// the click without a request.
			if (TextUtils.isEmpty(old_pwd)) {
				Tools.toast(this, "旧密码不能为空！");
				break;
			}
			if (TextUtils.isEmpty(new_pwd)) {
				Tools.toast(this, "新密码不能为空！");
				break;
			}
			if (TextUtils.isEmpty(repeat_pwd)) {
				Tools.toast(this, "确认密码不能为空！");
				break;
			}
			// Matching is checked before length, so "ab" typed twice passes this check and then
			// fails the 3-to-12 rule, while a 13-character entry also fails.
			if(!repeat_pwd.equals(new_pwd)){
				Toast.makeText(this, "确认密码和新密码不一致", Toast.LENGTH_LONG).show();
				break;
			}
			if(TextUtils.isEmpty(new_pwd) || new_pwd.length()<3 || new_pwd.length()>12){
				Toast.makeText(this, "请输入3-12位的密码", Toast.LENGTH_LONG).show();
				break;
			}
			getEditPwd(old_pwd, new_pwd);
			break;

		default:
			break;
		}
	}

	private void getEditPwd(String old_pwd, String new_pwd) {
		showDialog();
		// The driver id comes from the "sp_name" preferences under the key "driver_id".
		new WuwuDriverHelper().getEditPassword(
				getStringFromSP("sp_name", "driver_id"),
				old_pwd, new_pwd, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						hidDialog();
						String response = new String(responseBody);
						Log.i(TAG, "修改密码：" + response);
						CommentBean commentBean = JSON.parseObject(response,
								CommentBean.class);
						// An ok reply sends the driver back to the login screen and closes this
						// one; the server's msg is shown in both outcomes.
						if (commentBean.ok()) {
							Intent intent = new Intent(UpdatePwdActivity.this,
									LoginActivity.class);
							startActivity(intent);
							finish();

						}
						Tools.toast(UpdatePwdActivity.this, commentBean.msg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						hidDialog();
						// A network or HTTP failure only shows a generic failure toast, and the
						// fields are kept for another try.
						Tools.toastFailure(UpdatePwdActivity.this);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush is told about resume and pause so its lifecycle matches the activity's.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
		JPushInterface.onPause(this);
	}
}
