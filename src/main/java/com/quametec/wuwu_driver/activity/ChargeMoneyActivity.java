/*
 * Lets the driver choose a top-up amount and a payment channel, asks the server for a recharge
 * order, and hands the reply to an Alipay or WeChat payment helper. The amount and channel sit in
 * shared fields. The radio-button listener and the custom-amount text watcher keep those fields
 * current. The confirm button reaches run(), which enforces a minimum of 100 before calling
 * getOrderSettlement(). The channel field picks which helper gets the reply, and WeChat results
 * come back through onResp().
 */
package com.quametec.wuwu_driver.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.pay.demo.PayUseAlipay;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.WXUsePay;
import com.quametec.wuwu_driver.WuDriverApplication;
import com.quametec.wuwu_driver.bean.CommonBean;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.apache.http.Header;

public class ChargeMoneyActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, Runnable, Handler.Callback,
		IWXAPIEventHandler {

	/**
	 * rb1 to rb4 are fixed amounts, rb5 means a custom amount, and radiobutton6 and radiobutton7
	 * pick the channel. onCheckedChanged unchecks the other amount buttons itself.
	 */
	private RadioButton radiobutton1, radiobutton2, radiobutton3,
			radiobutton4, radiobutton5, radiobutton6, radiobutton7;
	private EditText etCustom;
	/**
	 * Holds the amount as text and is parsed only in run(). It starts at "100", so confirming
	 * without touching any amount button asks for 100.
	 */
	private String charge_money = "100";
	private String data;

	private Button btn_left;
	private TextView tvTitle;

	// 支付宝支付

	private PayUseAlipay payUseAlipay;

	private ProgressDialog pd;

	private String TAG = ChargeMoneyActivity.class.getSimpleName();

	/**
	 * True while rb1 to rb4 is selected and false for the custom amount. Every branch that reads
	 * it in onClick ends in the same call.
	 */
	private boolean fixedAmount = true;

	/**
	 * "1" sends the server reply to the Alipay helper; "2", or any other value, sends it to the
	 * WeChat helper.
	 */
	String pay_type = "1";
	/**
	 * Passed to both payment helpers. Because handleMessage returns false, anything they post
	 * falls through to the Handler's own default handling.
	 */
	private Handler handler = new Handler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_money);

		initView();

		((WuDriverApplication) getApplicationContext()).addActivity(this);
	}

	private void initView() {
		btn_left = (Button) findViewById(R.id.btnLeft);
		btn_left.setOnClickListener(this);
		btn_left.setVisibility(View.VISIBLE);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("我的充值");

		TextView tvAccount = (TextView) findViewById(R.id.tvAccount);
		// Shows the phone number stored under "tel" in the "sp_name" preferences.
		tvAccount.setText(getStringFromSP("sp_name", "tel"));

		radiobutton1 = (RadioButton) findViewById(R.id.rb1);
		radiobutton2 = (RadioButton) findViewById(R.id.rb2);
		radiobutton3 = (RadioButton) findViewById(R.id.rb3);
		radiobutton4 = (RadioButton) findViewById(R.id.rb4);
		radiobutton5 = (RadioButton) findViewById(R.id.rb5);
		
		radiobutton6 = (RadioButton) findViewById(R.id.radiobutton6);
		radiobutton7 = (RadioButton) findViewById(R.id.radiobutton7);

		radiobutton1.setOnCheckedChangeListener(this);
		radiobutton2.setOnCheckedChangeListener(this);
		radiobutton3.setOnCheckedChangeListener(this);
		radiobutton4.setOnCheckedChangeListener(this);
		radiobutton5.setOnCheckedChangeListener(this);
		
		radiobutton6.setOnCheckedChangeListener(this);
		radiobutton7.setOnCheckedChangeListener(this);

		etCustom = (EditText) findViewById(R.id.etCustom);
		// Stays hidden until rb5 is chosen.
		etCustom.setVisibility(View.GONE);

		Button charge_sure = (Button) findViewById(R.id.charge_sure);
		charge_sure.setOnClickListener(this);

		etCustom.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every keystroke, so a value typed after picking rb5 is what run() later
				// checks.
				charge_money = etCustom.getText().toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.charge_sure:
			try {
				if (fixedAmount) {
					if (pay_type.equals("1")) {
						// Thread.run() is called directly, so run() executes synchronously on this
						// thread. Any exception it throws reaches the catch blocks below.
						new Thread(this).run();
					} else if (pay_type.equals("2")) {
						new Thread(this).run();
					}
				} else {
					new Thread(this).run();
				}		
			} catch (NumberFormatException e) {
				// Reached when charge_money is not a number, for example an empty custom field,
				// because Double.valueOf throws. The user then sees the same minimum-amount
				// message as for a value of 50.
				Toast.makeText(getApplicationContext(), "亲，最低充值100元",
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void run() {
		// "300" passes and starts the request; "50" shows the toast without any server call.
		if (Double.valueOf(charge_money) >= 100) {

			// Both callbacks of getOrderSettlement close this dialog.
			showDialog();
			getOrderSettlement();// 服务器获取订单
		} else {
			Toast.makeText(getApplicationContext(), "亲，最低充值100元",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	private void getOrderSettlement() {

		String user_id = getStringFromSP("sp_name", "driver_id");

		// charge_money and pay_type are read again inside onSuccess, so the helper gets whatever
		// they hold when the reply arrives.
		new WuwuDriverHelper().getrecharge(user_id, "2", charge_money,
				pay_type, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						hidDialog();
						Tools.toastFailure(ChargeMoneyActivity.this);
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							hidDialog();
							String result = new String(arg2);
							CommonBean commonBean = JSON.parseObject(result,
									CommonBean.class);
							// Alipay needs only the order number and the amount. The WeChat branch
							// instead passes the prepay fields of the same CommonBean to
							// genPayReq.
							if (pay_type.equals("1")) {
								payUseAlipay = new PayUseAlipay();
								payUseAlipay.init(ChargeMoneyActivity.this,
										handler);
								payUseAlipay.pay(commonBean.order_sn, charge_money);
								hidDialog();
							} else {
								WXUsePay pay = new WXUsePay();
								pay.init(ChargeMoneyActivity.this, handler);
								pay.genPayReq(commonBean.appId, commonBean.partnerId,
										commonBean.prepayId, commonBean.nonceStr, commonBean.timeStamp);
								hidDialog();
							}
						} catch (Exception e) {
							// A reply that fails to parse, or that leaves needed fields unusable,
							// ends here and shows the generic failure toast.
							e.printStackTrace();
							Tools.toastFailure(ChargeMoneyActivity.this);
						}
					}
				});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button is acted on. The unchecks it triggers call back here with
		// isChecked false and are ignored.
		if (isChecked) {
			switch (buttonView.getId()) {
			// Each fixed choice sets fixedAmount, unchecks the other four amount buttons, hides
			// the custom field and stores its amount; for example, rb3 stores "500".
			case R.id.rb1:
				fixedAmount = true;
				radiobutton5.setChecked(false);
				radiobutton2.setChecked(false);
				radiobutton3.setChecked(false);
				radiobutton4.setChecked(false);
				etCustom.setVisibility(View.GONE);
				charge_money = "100";
				break;
			case R.id.rb2:
				fixedAmount = true;
				radiobutton1.setChecked(false);
				radiobutton5.setChecked(false);
				radiobutton3.setChecked(false);
				radiobutton4.setChecked(false);
				etCustom.setVisibility(View.GONE);
				charge_money = "300";
				break;
			case R.id.rb3:
				fixedAmount = true;
				radiobutton1.setChecked(false);
				radiobutton2.setChecked(false);
				radiobutton5.setChecked(false);
				radiobutton4.setChecked(false);
				etCustom.setVisibility(View.GONE);
				charge_money = "500";
				break;
			case R.id.rb4:
				fixedAmount = true;
				radiobutton1.setChecked(false);
				radiobutton2.setChecked(false);
				radiobutton3.setChecked(false);
				radiobutton5.setChecked(false);
				etCustom.setVisibility(View.GONE);
				charge_money = "1000";
				break;
			case R.id.rb5:
				fixedAmount = false;
				radiobutton1.setChecked(false);
				radiobutton2.setChecked(false);
				radiobutton3.setChecked(false);
				radiobutton4.setChecked(false);
				etCustom.setVisibility(View.VISIBLE);
				// Takes whatever is already typed, which may be empty. Later edits reach
				// charge_money through the text watcher.
				charge_money = etCustom.getText().toString();
				break;
				
			// The channel buttons only set pay_type; this listener does not uncheck one when the
			// other is picked.
			case R.id.radiobutton6:
				pay_type = "1";
				break;			
			case R.id.radiobutton7:
				pay_type = "2";
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5: WeChat pay response type
		if (resp.getType() == 5) {
			// Only WeChat payment responses open a dialog showing errStr and errCode; every other
			// response type is only logged.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_tip);
			builder.setMessage(getString(R.string.pay_result_callback_msg,
					resp.errStr + ";code=" + String.valueOf(resp.errCode)));
			builder.show();
		}
	}
}
