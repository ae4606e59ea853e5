/*
 * Registration screen where a driver applies for service: the phone number is proven with an SMS
 * code fetched from the server, the form is checked field by field on submit, and the data is then
 * posted through WuwuDriverHelper. The city picker, car-type dialog and bank dialog are started
 * for a result, and onActivityResult stores city_id, type/carmodel and bank_type, which submission
 * later reads. Choosing a city also sets the plate prefix from the province name. Because the
 * entered code is compared locally with checkCode, a code must be requested successfully before
 * any submission can pass.
 */
package com.quametec.wuwu_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.WuDriverApplication;
import com.quametec.wuwu_driver.bean.UserBean;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.AndroidUtil;
import com.quametec.wuwu_driver.util.DateUtil;
import com.quametec.wuwu_driver.util.DialogUtil;
import com.quametec.wuwu_driver.util.StringUtil;
import com.quametec.wuwu_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = RegistActivity.class.getSimpleName();
	private TextView tvTitle;
	private Button btnLeft;
	/**
	 * The current 60-second countdown on the code button; it is replaced on each successful code
	 * request and cancelled in onDestroy.
	 */
	private MyCount myCount;

	private EditText etTel;// 手机
	private EditText etTrueName;// 真实姓名
	private EditText etIdCard;// 身份证

	private EditText etLinkAddr;// 联系地址

	private EditText etCarNumber;// 车牌号

	private EditText etCode;// 手机验证码
	private TextView tvCarType;// 汽车类型

	private TextView tvCity;// 城市
	private Button btnCode;
	private EditText etDriverNum;// 驾驶证号

	private EditText etAge;// 驾龄

	private TextView tvPeroid;// 有效期
	private Button btnLogin;
	private Button btnSubmit;
	private Context mContext;
	/**
	 * Filled only by a successful code response; while it is null, code.equals(checkCode) is
	 * false, so every submission is rejected at the code step.
	 */
	private String checkCode = null;// 验证码

	private EditText etBank;
	private TextView tvBankType;
	/**
	 * Bank id returned by BankDialog under "bankId"; an empty value blocks submission.
	 */
	String bank_type;

	/**
	 * Returned by SelectCity; submission stops with a toast until it is set.
	 */
	String city_id;// 车辆归属城市id
	private String registrationId;
	/** 手机唯一标识 */
	private String driver_num;

	/**
	 * 司机类型: 1-->便车 2-->出租车 3-->VIP专车
	 */
	private String type = "1";

	/**
	 * 车辆级别: 1-->经济型(便车、出租车) 2-->商务型 3-->豪华型
	 */
	private String carmodel = "1";

	// 车牌号
	private TextView tvPrefix;

	/**
	 * Index order matches the branch order in showCarNumberPrefix, so reordering this array
	 * changes which prefix each province gets.
	 */
	private String prefixs[] = { "京", "皖", "闽", "甘", "粤", "桂", "贵", "琼", "冀",
			"豫", "黑", "鄂", "湘", "吉", "苏", "赣", "辽", "蒙", "宁", "青", "鲁", "晋",
			"陕", "沪", "川", "津", "藏", "新", "云", "浙", "渝" }; // 车牌号前缀

	/**
	 * The car-type and bank dialogs use the literal request codes 100 and 102, which
	 * onActivityResult must keep in step with.
	 */
	public static final int REQUEST_CITY = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		this.mContext = this;
		registrationId = JPushInterface.getRegistrationID(getApplicationContext());// 极光推送需要的ID
		driver_num = AndroidUtil.getIMEI(this);// 获取当前手机IMEI码(手机标识)
		findView();
		initDate();
		((WuDriverApplication) getApplicationContext()).addActivity(this); // add
																			// Activity
																			// to
																			// management
	}

	private void findView() {
		// ////头部
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitle.setText("身份认证");

		btnLeft = (Button) this.findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnLeft.setVisibility(View.VISIBLE);

		etTel = (EditText) this.findViewById(R.id.etTel);
		etCode = (EditText) this.findViewById(R.id.etCode);
		etTrueName = (EditText) findViewById(R.id.etTrueName);
		etIdCard = (EditText) findViewById(R.id.etIdCard);
		etDriverNum = (EditText) findViewById(R.id.etDriverNum);

		btnCode = (Button) this.findViewById(R.id.btnCode);
		btnCode.setOnClickListener(this);

		btnSubmit = (Button) this.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		etLinkAddr = (EditText) this.findViewById(R.id.etLinkAddr);

		etCarNumber = (EditText) this.findViewById(R.id.etCarNumber);
		etAge = (EditText) this.findViewById(R.id.etAge);

		tvCarType = (TextView) this.findViewById(R.id.tvCarType);
		tvCarType.setOnClickListener(this);

		tvPeroid = (TextView) this.findViewById(R.id.tvPeroid);
		tvPeroid.setOnClickListener(this);

		tvCity = (TextView) this.findViewById(R.id.tvCity);
		tvCity.setOnClickListener(this);

		etBank = (EditText) this.findViewById(R.id.etBank);
		tvBankType = (TextView) this.findViewById(R.id.tvBankType);
		tvBankType.setOnClickListener(this);
		// No listener is attached here; the prefix text changes only through showCarNumberPrefix.
		tvPrefix = (TextView) findViewById(R.id.tv_number_prefix);
	}

	private void initDate() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			this.finish();
			break;

		case R.id.btnSubmit:// 提交数据

			String tel = etTel.getText().toString().trim();
			String name = etTrueName.getText().toString().trim();
			String idcard = etIdCard.getText().toString().trim();
			String code = etCode.getText().toString().trim();

			String driverNum = etDriverNum.getText().toString().trim();
			// The submitted plate is the prefix shown plus the typed part, e.g. "粤" + "B12345"
			// gives "粤B12345".
			String carnumber = tvPrefix.getText().toString().trim();
			carnumber = carnumber + etCarNumber.getText().toString().trim();

			// Checks run in a fixed order, and the first failing one shows its message and
			// returns, so only one error is reported per tap.
			if (TextUtils.isEmpty(tel)) {
				Tools.toast(RegistActivity.this, "手机号码不能为空！");
				return;
			} else if (!StringUtil.isMobileNum(tel)) {
				Toast.makeText(RegistActivity.this, "请输入正确的电话号码",
						Toast.LENGTH_LONG).show();
				return;
			}

			if (TextUtils.isEmpty(code)) {
				Tools.toast(RegistActivity.this, "验证码不能为空！");
				return;
			} else if (!code.equals(checkCode)) {
				Tools.toast(RegistActivity.this, "验证码不正确，请重新输入！");
				return;
			}

			// The name is rejected if it contains any of the ten ASCII digits listed in
			// screenChar.
			for (String digit : screenChar) {
				if (name.contains(digit)) // 判断输入的是不是数字
				{
					Tools.toast(RegistActivity.this, "真实姓名不能输入数字");
					return;
				}
			}

			if (TextUtils.isEmpty(idcard)) {
				Tools.toast(RegistActivity.this, "身份证不能为空！");
				return;
			} else if (!StringUtil.driverNumType(carnumber)) {
				Tools.toast(RegistActivity.this, "您的车牌号输入不正确！");
				return;
			} else if (!StringUtil.isCard(idcard)) {
				Tools.toast(RegistActivity.this, "请输入正确的身份证号");
				return;
			}

			// The driving licence number goes through the same isCard check as the ID number.
			if (!StringUtil.isCard(driverNum)) {
				Tools.toast(RegistActivity.this, "请输入正确的驾驶证号");
				return;
			}

			String age = etAge.getText().toString().trim();
			String period = tvPeroid.getText().toString().trim();
			String bank_card = etBank.getText().toString().trim();
			String address = etLinkAddr.getText().toString().trim();

			// The date text from the picker is turned into a long by DateUtil and sent as its
			// string form.
			long time = DateUtil.getLongTimes(period);// 有效期
			String periodtime = String.valueOf(time);// 转换为时间戳
			if (TextUtils.isEmpty(city_id)) {
				Tools.toast(RegistActivity.this, "请选择城市");
				return;
			}

			if (bank_card.isEmpty()) {
				Toast.makeText(getApplicationContext(), "银行卡号不能为空",
						Toast.LENGTH_LONG).show();
				return;
			} else if (TextUtils.isEmpty(bank_type)) {
				Toast.makeText(getApplicationContext(), "请选择银行卡类型",
						Toast.LENGTH_LONG).show();
				return;
			}

			// 验证银行卡号
			if (!StringUtil.checkBankCard(bank_card)) {
				Toast.makeText(RegistActivity.this, "银行卡号不正确",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Arguments must stay in the order of getApplyDriver's parameters; type and carmodel
			// come from fields that default to "1" until a car type is chosen.
			getApplyDriver(tel, name, address, idcard, type, carmodel,
					carnumber, driverNum, periodtime, city_id, age, bank_type,
					bank_card);

			break;
		case R.id.btnCode:
			getCheckCode();
			break;
		case R.id.tvCity:
			Intent intent = new Intent();
			intent.setClass(this, SelectCity.class);
			// SelectCity receives role_type 1 as an extra.
			intent.putExtra("role_type", 1);
			startActivityForResult(intent, REQUEST_CITY);
			break;
		case R.id.tvCarType:
			Intent carTypeIntent = new Intent(this, TipDialog.class);
			startActivityForResult(carTypeIntent, 100);
			break;
		case R.id.tvPeroid:

			// The picker is given tvPeroid, and submission reads that view's text back as the
			// licence validity date.
			DialogUtil.showTimePicker(mContext, tvPeroid, true);

			break;
		case R.id.tvBankType:
			Intent bankIntent = new Intent(this, BankDialog.class);
			startActivityForResult(bankIntent, 102);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are ignored entirely, including the super call, and data is
		// read only when the result is RESULT_OK.
		if (resultCode == RESULT_OK) {
			Bundle bundles = data.getExtras();

			switch (requestCode) {
			case 100:
				String carType = bundles.getString("Tip");
				tvCarType.setText(carType);
				// The first chain sets the driver type, and the second chain refines carmodel from
				// the exact label; e.g. "VIP专车 商务型" gives type "3" (it contains "VIP专车") and then
				// carmodel "2". A label that matches nothing leaves the previous values.
				if (carType.equals("便车")) {
					type = "1";
					carmodel = "1";
				} else if (carType.equals("出租车")) {
					type = "2";
					carmodel = "1";
				} else if (carType.contains("VIP专车")) {
					type = "3";
					carmodel = "1";
				}
				if (carType.equals("VIP专车 经济型")) {
					carmodel = "1";
				} else if (carType.equals("VIP专车 商务型")) {
					carmodel = "2";
				} else if (carType.equals("VIP专车 豪华型")) {
					carmodel = "3";
				}
				break;

			case REQUEST_CITY:
				tvCity.setVisibility(View.VISIBLE);
				String cityname = bundles.getString("cityname");
				city_id = bundles.getString("city_id");
				String pname = bundles.getString("pname");// 省

				// Shows province plus city, e.g. "广东" + "深圳".
				tvCity.setText(pname + cityname);
				// 给车牌号添加前缀
				showCarNumberPrefix(pname);
				break;
			case 102:
				bank_type = bundles.getString("bankId");
				String bankname = bundles.getString("bankname");
				tvBankType.setText(bankname);
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * 给车牌号添加前缀
	 */
	private void showCarNumberPrefix(String pname) {
		// Used when no province branch below matches.
		String prefix = "京";

		// The literal is the receiver, so this matches when pname is a suffix of it; e.g. "广东"
		// yields prefixs[4] "粤", while a longer name such as "北京市" matches nothing and keeps the
		// default.
		if ("北京".endsWith(pname)) {
			prefix = prefixs[0];
		} else if ("安徽".endsWith(pname)) {
			prefix = prefixs[1];
		} else if ("福建".endsWith(pname)) {
			prefix = prefixs[2];
		} else if ("甘肃".endsWith(pname)) {
			prefix = prefixs[3];
		} else if ("广东".endsWith(pname)) {
			prefix = prefixs[4];
		} else if ("广西".endsWith(pname)) {
			prefix = prefixs[5];
		} else if ("贵州".endsWith(pname)) {
			prefix = prefixs[6];
		} else if ("海南".endsWith(pname)) {
			prefix = prefixs[7];
		} else if ("河北".endsWith(pname)) {
			prefix = prefixs[8];
		} else if ("河南".endsWith(pname)) {
			prefix = prefixs[9];
		} else if ("黑龙江".endsWith(pname)) {
			prefix = prefixs[10];
		} else if ("湖北".endsWith(pname)) {
			prefix = prefixs[11];
		} else if ("湖南".endsWith(pname)) {
			prefix = prefixs[12];
		} else if ("吉林".endsWith(pname)) {
			prefix = prefixs[13];
		} else if ("江苏".endsWith(pname)) {
			prefix = prefixs[14];
		} else if ("江西".endsWith(pname)) {
			prefix = prefixs[15];
		} else if ("辽宁".endsWith(pname)) {
			prefix = prefixs[16];
		} else if ("内蒙古".endsWith(pname)) {
			prefix = prefixs[17];
		} else if ("宁夏".endsWith(pname)) {
			prefix = prefixs[18];
		} else if ("青海".endsWith(pname)) {
			prefix = prefixs[19];
		} else if ("山东".endsWith(pname)) {
			prefix = prefixs[20];
		} else if ("山西".endsWith(pname)) {
			prefix = prefixs[21];
		} else if ("陕西".endsWith(pname)) {
			prefix = prefixs[22];
		} else if ("上海".endsWith(pname)) {
			prefix = prefixs[23];
		} else if ("四川".endsWith(pname)) {
			prefix = prefixs[24];
		} else if ("天津".endsWith(pname)) {
			prefix = prefixs[25];
		} else if ("西藏".endsWith(pname)) {
			prefix = prefixs[26];
		} else if ("新疆".endsWith(pname)) {
			prefix = prefixs[27];
		} else if ("云南".endsWith(pname)) {
			prefix = prefixs[28];
		} else if ("浙江".endsWith(pname)) {
			prefix = prefixs[29];
		} else if ("重庆".endsWith(pname)) {
			prefix = prefixs[30];
		}
		tvPrefix.setText(prefix);
	}

	/**
	 * Only the length of 11 is checked here, not the isMobileNum rule that submission applies.
	 */
	private void getCheckCode() {
		String mobile = etTel.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			Tools.toast(this, "请输入手机号码！");
		} else if (mobile.length() != 11) {
			Tools.toast(this, "手机号码不正确，请重新输入！");
		} else {
			// The wait dialog from BaseActivity is hidden in both the success and failure
			// callbacks.
			showDialog();
			WuwuDriverHelper helper = new WuwuDriverHelper();
			helper.getCheckCode(mobile, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// The bytes are decoded with the platform default charset before JSON parsing.
					String response = new String(responseBody);
					hidDialog();

					UserBean userBean = JSON.parseObject(response,
							UserBean.class);

					// The server message is shown whether or not the request succeeded.
					Tools.toast(RegistActivity.this, userBean.msg);
					if (userBean.ok()) {
						checkCode = userBean.code;

						// Cancelling the old timer first keeps two countdowns from writing to the
						// button at once.
						if (myCount != null) {
							myCount.cancel();
						}
						// 60000 ms total with 1000 ms ticks, so the button counts down about once
						// per second.
						myCount = new MyCount(60000, 1000);
						myCount.start();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// A failed request only hides the dialog: no message appears, and checkCode
					// keeps its earlier value.
					hidDialog();

				}
			});
		}
	}

	/**
	 * 司机入住申请(身份认证)
	 */
	private void getApplyDriver(String mobile, String name, String address,
			String idcard, String type, String car_model, String plate_number,
			String driving_licence, String license_validity, String city_id,
			String license_year, String bank_type, String bank_card) {
		showDialog();
		WuwuDriverHelper helper = new WuwuDriverHelper();
		helper.getApplyDriver(mobile, name, address, idcard, type, car_model,
				plate_number, driving_licence, license_validity, city_id,
				license_year, bank_type, bank_card,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						hidDialog();
						String response = new String(responseBody);
						UserBean userBean = JSON.parseObject(response,
								UserBean.class);
						// On success the screen finishes, and the soft keyboard is then hidden
						// using etIdCard's window token.
						if (userBean.ok()) {
							Tools.toast(RegistActivity.this, userBean.msg);
							RegistActivity.this.finish();
							// 关闭键盘
							InputMethodManager imm = (InputMethodManager) RegistActivity.this
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							hideSoftInput(etIdCard.getWindowToken(), imm);
						} else {
							Tools.toast(RegistActivity.this, userBean.msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						hidDialog();
					}
				});

	}

	/**
	 * Inner (non-static) class so its callbacks can reach btnCode; it locks the button during the
	 * countdown and frees it at the end.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnCode.setText("发送验证码");
			// Makes the button usable again so a new code can be requested once the countdown
			// ends.
			btnCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, e.g. 59400 ms left shows "59秒内有效".
			btnCode.setText(millisUntilFinished / 1000 + "秒内有效");
			btnCode.setClickable(false);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen's resume to JPush, paired with the JPushInterface.onPause call in
		// onPause.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a running countdown so it does not keep updating btnCode after the activity is
		// destroyed.
		if (myCount != null) {
			myCount.cancel();
		}
	}

	/**
	 * The ten digit characters the name check scans for.
	 */
	public final static String[] screenChar = { "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "0" };

}
