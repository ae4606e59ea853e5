/*
 * Lets a driver recommend another driver by phone number. Submitting trims the input, rejects an
 * empty or badly formed number with a toast, checks the network, shows a progress dialog and sends
 * this driver's stored id together with the number. The server's message is toasted afterwards,
 * and on success the keyboard is hidden and the screen closes.
 */
package com.quametec.wuwu_driver.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.bean.ChargeBean;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.NetUtil;
import com.quametec.wuwu_driver.util.StringUtil;
import com.quametec.wuwu_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class RecommendDriverActivity extends BaseActivity implements View.OnClickListener{
	private Button btnLeft;
	private TextView tvTitle;
	private Button btnSubmit;
	private EditText etTel;
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_driver);
		
		fillView();
	}
	private void fillView(){
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("推荐司机");
		
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		etTel = (EditText) findViewById(R.id.etTel);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnSubmit:
			String tel = etTel.getText().toString().trim();
			if(TextUtils.isEmpty(tel)){
				Toast.makeText(getApplicationContext(), "请输入被推荐人的手机号", Toast.LENGTH_LONG).show();
				break;
			}
			if(!StringUtil.isMobileNum(tel)){
				Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_LONG).show();
				break;
			}
			// When checkNet returns false, no request is sent and no dialog is shown here.
			if(NetUtil.checkNet(getApplicationContext())){
				// The dialog is created once and reused on later submits.
				if(pd == null){
					pd = new ProgressDialog(this);
					pd.setMessage("正在提交...");
				}
				pd.show();
				LoadData(tel);
			}
			break;
		default:
			break;
		}
	}
	private void LoadData(String tel){
		// Uses the same "sp_name" preferences file that PickActivity writes fee values into.
		String driver_id = getStringFromSP("sp_name", "driver_id");		
		new WuwuDriverHelper().getRecommendDriver(driver_id, tel, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				pd.dismiss();
				String result = new String(responseBody);
				ChargeBean cb = JSON.parseObject(result, ChargeBean.class);
				// On success the soft keyboard is hidden first so it does not linger after finish.
				if(cb.ok()){
					InputMethodManager im = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					hideSoftInput(etTel.getWindowToken(), im);
					finish();
				}
				// Runs whether or not ok() held, so the toast reports both acceptance and the
				// server's reason for rejecting.
				Tools.toast(RecommendDriverActivity.this, cb.msg);
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// A failed request only closes the dialog; the typed number stays in the field for
				// another try.
				pd.dismiss();
			}
		});
	}
}
