/*
 * Creates an order for a customer phone number and start address, with coordinates taken from the
 * location saved in shared preferences. onCreate loads that location before findView, so the
 * address field can be prefilled. onClick passes the form values and the saved coordinates to
 * getFillOrder, which opens ChargeActivity for the new order on success.
 */
package com.quametec.wuwu_driver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.WuDriverApplication;
import com.quametec.wuwu_driver.bean.CommonBean;
import com.quametec.wuwu_driver.bean.LocInfo;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.SharedPrefUtil;
import com.quametec.wuwu_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class CreateOrderActivity extends Activity implements View.OnClickListener {
	private String TAG = CreateOrderActivity.class.getSimpleName();

	private Context context;
	private TextView tvTitle, tvTel;
	private Button btnLeft, btnCharge;

	private EditText etLocation;
	
	/**
	 * Last saved location. It supplies both the prefilled address and the coordinates sent with
	 * the order, and it is null when nothing was saved.
	 */
	private LocInfo locInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_order);
		context = this;
		
		locInfo = SharedPrefUtil.getLocInfo(context);

		findView();
		((WuDriverApplication) getApplicationContext()).addActivity(this);
	}

	private void findView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("创建订单");

		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_left);
		btnLeft.setOnClickListener(this);

		btnCharge = (Button) findViewById(R.id.btnCharge);
		btnCharge.setOnClickListener(this);

		etLocation = (EditText) findViewById(R.id.etLocation);
		
		tvTel = (TextView) findViewById(R.id.tvTel);
		
		// Without a saved location the address field starts empty.
		if (locInfo != null) {			
			etLocation.setText(locInfo.addr);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnCharge:
			String tel = tvTel.getText().toString().trim();
			String addres = etLocation.getText().toString().trim();
			// The typed address is sent, but latitude and longitude always come from the saved
			// location, passed as loc_y and loc_x respectively.
			getFillOrder(tel, addres, locInfo.lat, locInfo.lon);			
			break;

		default:
			break;
		}
	}

	private void getFillOrder(String user_mobile, String start_address,
			String loc_y, String loc_x) {
		new WuwuDriverHelper().getFillOrder(
				SharedPrefUtil.getDriverId(context), user_mobile,
				start_address, loc_y, loc_x, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						CommonBean commonBean = JSON.parseObject(result,
								CommonBean.class);
						// A non-ok reply shows nothing. On success, ChargeActivity receives the
						// new order_id with the "charge" flag set to true.
						if (commonBean.ok()) {
							Intent intent = new Intent(context,
									ChargeActivity.class);
							intent.putExtra("charge", true);
							intent.putExtra("order_id", commonBean.order_id);
							startActivity(intent);
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						Tools.toastFailure(context);
					}
				});
	}

}
