/*
 * Lets a driver submit a withdrawal amount. The driver id comes from shared preferences and the
 * available balance from the "money" intent extra. The submit button checks the entered amount
 * against that balance before calling getWithDraw. The reply is parsed into a CommonBean whose msg
 * is shown, and an ok reply also closes the screen.
 */
package com.quametec.wuwu_driver.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.WuDriverApplication;
import com.quametec.wuwu_driver.bean.CommonBean;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

@SuppressLint("ResourceAsColor") 
public class CashMoneyActivity extends BaseActivity implements View.OnClickListener{
	
	private String TAG = CashMoneyActivity.class.getSimpleName();
	private Context context;
	private Button btnLeft;
	private Button btnRight;
	private TextView tvTitle;
	private EditText etMoney;
	private String driver_id;
	private String balance;
	InputMethodManager im;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash_money);
		context=this;
		driver_id=getStringFromSP("sp_name", "driver_id");
		balance = getIntent().getStringExtra("money");
		fillView();
		im=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		((WuDriverApplication)getApplicationContext()).addActivity(this);
	}
	
	private void fillView(){
		tvTitle =(TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("提现");
		btnLeft = (Button)findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button)findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);
		btnRight.setText("提交");
		btnRight.setVisibility(View.VISIBLE);
		etMoney = (EditText)findViewById(R.id.etMoney);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;

		case R.id.btnRight:
			String money = etMoney.getText().toString().trim();
			if (TextUtils.isEmpty(money)) {
				showTextToast("提现金额不能为空");
				return;
			}
			try {
				// Amounts are compared as doubles, e.g. "150" against a balance of "100.5" is
				// refused. If either string fails to parse or the balance extra is absent, the
				// exception is swallowed and the request still goes out.
				if(Double.parseDouble(money)>Double.parseDouble(balance))
				{showTextToast("提现金额不得大于账户余额!");
				return;}
			} catch (Exception e) {
				}
			getMoney(money);
			break;
		}
	}
	
	private void getMoney(String money) {
		showDialog();

		new WuwuDriverHelper().getWithDraw(driver_id, money,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						hidDialog();
						String result = new String(arg2);

						CommonBean commonBean = JSON.parseObject(result,
								CommonBean.class);
                        
						if (commonBean.ok()) {
							showTextToast(commonBean.msg);
							finish();
						} else {
							showTextToast(commonBean.msg);

						}
						// The keyboard is hidden on every success reply, even after finish has
						// been requested.
						hideSoftInput(etMoney.getWindowToken(),im);
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// On failure only the dialog is closed, and the entered amount stays in
						// the field.
						hidDialog();
					}
				});
	}
}
