/*
 * Runs the trip meter for one order. onCreate reads the order id, start price, extra fee and phone
 * number from the launching intent, builds the location client and binds the views. With the
 * "charge" extra true (the default), the screen waits for the start button, whose request begins
 * location updates only when the server accepts it; otherwise updates begin at once. Each moving
 * fix sends the position to the charging request, whose reply fills current_fee, kim_fee,
 * minute_fee, kim and the labels. The over button sends those values, rounded, plus the typed
 * extra charge to finish the order, then opens PayActivity.
 */
package com.quametec.wuwu_driver.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.bean.ChargeBean;
import com.quametec.wuwu_driver.bean.LocInfo;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.service.LocationService;
import com.quametec.wuwu_driver.util.DialogUtil;
import com.quametec.wuwu_driver.util.SharedPrefUtil;
import com.quametec.wuwu_driver.util.Tools;
import com.quametec.wuwu_driver.util.TtsUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.math.BigDecimal;

import org.apache.http.Header;

public class ChargeActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvTitle, tvDistance, tvMoney, tvStartPrice, tvDisPrice,
			tvMin, tvMinPrice, tvNight, tvCoupon, tvXiaofei;
	EditText tvOther;
	private Button btnLeft, btnStart, btnOver, btnNightCut, btnNightAdd,
			btnOtherCut, btnOtherAdd,btnTel;
	private String TAG = "ChargeActivity";
	private LocationClient locationClient = null;
	/**
	 * Scan interval in milliseconds given to setScanSpan, so a fix arrives about every 3 seconds.
	 */
	private int UPDATE_TIME = 3000;
	private boolean flag;
	private Dialog finishDialog;
	private Context context;
	/**
	 * The charging reply writes these fields and the over button reads them. Before any reply they
	 * stay empty, so finishing early sends empty strings, except current_fee, which onCreate seeds
	 * from start_price.
	 */
	private String start_price = "", current_fee = "", minute_fee = "",
			kim_fee = "", order_id, minute = "", kim = "", extra_fee;
	/**
	 * True means the meter has not started yet; it comes from the "charge" extra and defaults to
	 * true.
	 */
	private boolean isStart = true;
	private TtsUtil ttsUtil;
	private Handler h1;
	private LocationClientOption option;
	/**
	 * Latest fix from the listener, sent when finishing; both stay 0 until a fix arrives.
	 */
	protected double lng;
	protected double lat;
	private LocInfo mLocationBean;
	/**
	 * Replaced in onCreate by the saved location; its lon and lat go with the start request.
	 */
	private LocInfo mLocInfo = new LocInfo();
	String tel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge);
		 //保持屏幕唤醒状态  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		ttsUtil = TtsUtil.getInstance(getApplicationContext());
		order_id = getIntent().getStringExtra("order_id");
		isStart = getIntent().getBooleanExtra("charge", true);
		// When not empty, this must parse as a double: it is shown in tvXiaofei and added to every
		// charging reply's fee.
		extra_fee = getIntent().getStringExtra("extra_free");
		start_price = getIntent().getStringExtra("start_price");
		// Finishing before any charging reply still sends the start price as the current fee.
		current_fee=start_price;
		tel = getIntent().getStringExtra("tel");
		context = this;
		mLocInfo = SharedPrefUtil.getLocInfo(this);
		// initMap must run before findView, because findView's resume branch registers the
		// listener on locationClient, which would otherwise still be null.
		initMap();
		findView();
		openGPSSettings();
		// Unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		
		startService(new Intent(this,LocationService.class));
	}

	private void openGPSSettings() {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// When GPS is off, the system location settings screen is opened with request code 0 after
		// the toast.
		if (locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Toast.makeText(context, "GPS模块正常", Toast.LENGTH_SHORT).show();
			return;
		}

		Toast.makeText(context, "请开启GPS！", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivityForResult(intent, 0); // 此为设置完成后返回到获取界面

	}

	private void findView() {
		btnTel=(Button) findViewById(R.id.btnTel);
		btnTel.setOnClickListener(this);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("计价器");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_left);
		btnLeft.setOnClickListener(this);
		btnLeft.setVisibility(View.INVISIBLE);
		
		btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setOnClickListener(this);
		btnOver = (Button) findViewById(R.id.btnOver);
		btnOver.setOnClickListener(this);
		
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		
		tvStartPrice = (TextView) findViewById(R.id.tvStartPrice);
		tvDisPrice = (TextView) findViewById(R.id.tvDisPrice);
		
		tvMin = (TextView) findViewById(R.id.tvMin);
		tvMinPrice = (TextView) findViewById(R.id.tvMinPrice);
		
		tvNight = (TextView) findViewById(R.id.tvNight);
		tvOther = (EditText) findViewById(R.id.tvOther);
		btnNightCut = (Button) findViewById(R.id.btnNightCut);
		btnNightCut.setOnClickListener(this);
		btnNightAdd = (Button) findViewById(R.id.btnNightAdd);
		btnNightAdd.setOnClickListener(this);
		btnOtherCut = (Button) findViewById(R.id.btnOtherCut);
		btnOtherCut.setOnClickListener(this);
		btnOtherAdd = (Button) findViewById(R.id.btnOtherAdd);
		btnOtherAdd.setOnClickListener(this);
		
		tvCoupon = (TextView) findViewById(R.id.tvCoupon);
		tvXiaofei = (TextView) findViewById(R.id.tvXiaofei);
		// Example: extra_fee "5.25" parses to 5.25, rounds half-up to one decimal and shows
		// "5.3元".
		if (!TextUtils.isEmpty(extra_fee)) {
			BigDecimal bigDecimal = new BigDecimal(
					Double.parseDouble(extra_fee));
			tvXiaofei.setText(bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP)
					+ "元");
		}

		// A new order shows the start button; a resumed order shows the over button and starts
		// location updates without calling the start request again.
		if (isStart) {
			btnStart.setVisibility(View.VISIBLE);
			btnOver.setVisibility(View.GONE);

			// A null start price leaves both labels as the layout has them; an empty one shows
			// 0.0.
			if (start_price != null) {
				if (TextUtils.isEmpty(start_price)) {
					tvMoney.setText("0.0元");
					tvStartPrice.setText("起步费 0.0元");
				} else {
					tvMoney.setText(new BigDecimal(
							Double.parseDouble(start_price)).setScale(1,
							BigDecimal.ROUND_HALF_UP)
							+ "元");
					tvStartPrice
							.setText("起步费"
									+ new BigDecimal(Double
											.parseDouble(start_price)).setScale(
											1, BigDecimal.ROUND_HALF_UP) + "元");
				}
			}
		} else {
			btnStart.setVisibility(View.GONE);
			btnOver.setVisibility(View.VISIBLE);
			locationClient.registerLocationListener(listener);
			locationClient.start();// 开始定位
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btnTel:
			if(!TextUtils.isEmpty(tel)){
				Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tel));
				startActivity(intent);
			}
			break;
		
		case R.id.btnNightCut:
			// The night counter moves in steps of 0.5 and cannot go below 0: at 0 a cut does
			// nothing, so the values run 0.0, 0.5, 1.0 and so on.
			if (nightCounter > 0) {
				nightCounter -= 0.5;
			}
			tvNight.setText(String.valueOf(nightCounter));
			break;
		case R.id.btnNightAdd:
			if (nightCounter >= 0) {
				nightCounter += 0.5;
			}
			tvNight.setText(String.valueOf(nightCounter));
			break;
		case R.id.btnOtherCut:
			// The counter never reads typed text, so pressing add after typing replaces the text
			// with the counter plus 0.5.
			if (otherCounter > 0) {
				otherCounter -= 0.5;
			}
			tvOther.setText(String.valueOf(otherCounter));
			break;
		case R.id.btnOtherAdd:
			if (otherCounter >= 0) {
				otherCounter += 0.5;
			}
			tvOther.setText(String.valueOf(otherCounter));
			break;
		case R.id.btnStart:
			// The buttons keep their state here; the swap to the over button happens only when the
			// start reply is ok.
			btnStart.setVisibility(View.VISIBLE);
			btnOver.setVisibility(View.GONE);
			getStartCharge();
			break;
		// The extra charge must be empty or text that Double.parseDouble accepts. Anything else
		// shows a toast, and the break leaves the switch without finishing the order.
		case R.id.btnOver:

			// 手动里程信息
			 tvNight.getText().toString().trim();
			// 手动计费其他字段
			 String other_fee = tvOther.getText().toString().trim();
			 try {
				 Double.parseDouble(other_fee);
			 }catch (Exception e) {
				 if(!TextUtils.isEmpty(other_fee)){
					 Toast.makeText(this, "请输入一个整数金额加价", Toast.LENGTH_SHORT).show();
					 break;
				 }
			}
			// Each stored fee is rounded half-up to one decimal through a double, and null or
			// empty passes through unchanged. Example: "12.34" becomes "12.3", and "12" becomes
			// "12.0".
			String roundedCurrentFee ="";
			if (TextUtils.isEmpty(current_fee)) {
				roundedCurrentFee = current_fee;
			} else {
				roundedCurrentFee = new BigDecimal(Double.parseDouble(current_fee)).setScale(
						1, BigDecimal.ROUND_HALF_UP)
						.doubleValue()
						+ "";
			}
			String roundedMinuteFee ="";
			if (TextUtils.isEmpty(minute_fee)) {
				roundedMinuteFee = minute_fee;
			} else {
				roundedMinuteFee = new BigDecimal(Double.parseDouble(minute_fee)).setScale(
						1, BigDecimal.ROUND_HALF_UP)
						.doubleValue()
						+ "";
			}
			String roundedKimFee ="";
			if (TextUtils.isEmpty(kim_fee)) {
				roundedKimFee= kim_fee;
			} else {
				roundedKimFee= new BigDecimal(Double.parseDouble(kim_fee)).setScale(1,
						BigDecimal.ROUND_HALF_UP).doubleValue()
						+ "";
			}
			
			String roundedExtraFee ="";
			if (TextUtils.isEmpty(extra_fee)) {
				roundedExtraFee= extra_fee;
			} else {
				roundedExtraFee= new BigDecimal(Double.parseDouble(extra_fee)).setScale(1,
						BigDecimal.ROUND_HALF_UP).doubleValue()
						+ "";
			}
			
			String roundedOtherFee ="";
			if (TextUtils.isEmpty(other_fee)) {
				roundedOtherFee= other_fee;
			} else {
				roundedOtherFee= new BigDecimal(Double.parseDouble(other_fee)).setScale(1,
						BigDecimal.ROUND_HALF_UP).doubleValue()
						+ "";
			}
			// kim and minute go out exactly as the last charging reply gave them, without
			// rounding.
			getFinishOrder(kim, roundedCurrentFee,
					roundedMinuteFee, roundedKimFee,
					minute, roundedExtraFee, roundedOtherFee
	);
			break;
		default:
			break;
		}
	}

	/**
	 * 开始计费接口
	 */
	private void getStartCharge() {
		showDialog();

		// Phone time is sent in whole seconds: 12345678 ms gives "12345".
		long time = System.currentTimeMillis();
		String phonetime = String.valueOf(time / 1000);

		new WuwuDriverHelper().getStartCharging(order_id,
				SharedPrefUtil.getDriverId(context), mLocInfo.lon, mLocInfo.lat, phonetime, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						hidDialog();
						String result = new String(responseBody);
						ChargeBean chargeBean = JSON.parseObject(result,
								ChargeBean.class);
						// Location updates start only here, so charging requests follow only a
						// start the server has accepted.
						if (chargeBean.ok()) {
							ttsUtil.tts("开始计费了");
							btnStart.setVisibility(View.GONE);
							btnOver.setVisibility(View.VISIBLE);
							if (TextUtils.isEmpty(chargeBean.user_coupon)) {
								tvCoupon.setText("抵用优惠券0元");
							} else {
								tvCoupon.setText("抵用优惠券"
										+ chargeBean.user_coupon + "元");
							}

							locationClient.registerLocationListener(listener);
							locationClient.start();// 开始定位
						} else {
							// 开始计费失败，清除有效订单标记
							SharedPrefUtil.setIfHaveOrder(ChargeActivity.this,
									false);
							Tools.toast(context, chargeBean.msg);
							finish();

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On a failed request the dialog is hidden and the start button stays
						// visible, so the driver can press it again.
						hidDialog();
					}
				});

	}

	/**
	 * 计费接口
	 */
	private void getCharging(String loc_x, String loc_y, String start_price,
			String phone_time) {
		// The start_price parameter, which shadows the field, carries the field's value from the
		// listener on every fix.
		new WuwuDriverHelper().getCharging(order_id,
				SharedPrefUtil.getDriverId(context), loc_x, loc_y, start_price,phone_time,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						ChargeBean chargeBean = JSON.parseObject(result,
								ChargeBean.class);
						// A reply that is not ok, or a failure, keeps the previous values; the
						// next moving fix asks again.
						if (chargeBean.ok()) {

							// The stored fee includes the extra fee: a server fee of "20.0" plus
							// extra_fee "5" stores "25.0", and that total is what finishing sends.
							double money = Double
									.parseDouble(chargeBean.data.current_fee)
									+ (TextUtils.isEmpty(extra_fee) ? 0 : Double.parseDouble(extra_fee));
							current_fee = String.valueOf(money);
							

							kim_fee = chargeBean.data.kim_fee;//公里费
							minute_fee = chargeBean.data.minute_fee;
							tvMoney.setText(new BigDecimal(Double
									.parseDouble(current_fee)).setScale(1,
									BigDecimal.ROUND_HALF_UP).doubleValue()
									+ "元");

							// kim is kept as the server sent it, while the label shows it rounded
							// to one decimal.
							kim = chargeBean.data.kim;//公里数
							tvDistance.setText(new BigDecimal(Double
									.parseDouble(chargeBean.data.kim)).setScale(
									1, BigDecimal.ROUND_HALF_UP).doubleValue()
									+ "公里");
							
						
							tvDisPrice.setText(new BigDecimal(Double
									.parseDouble(kim_fee))
									.setScale(1, BigDecimal.ROUND_HALF_UP)
									.doubleValue() + "元");
							tvMinPrice.setText(new BigDecimal(Double
									.parseDouble(minute_fee))
									.setScale(1, BigDecimal.ROUND_HALF_UP)
									.doubleValue() + "元");
							tvMin.setText(chargeBean.data.minute + "分钟");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	/**
	 * 定位回调，移动中时请求计费
	 */
	BDLocationListener listener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location leaves lng and lat unchanged.
			if (location != null) {
				
				long t=System.currentTimeMillis();
				String phonetime=String.valueOf(t/1000);
				
				lng = location.getLongitude();
				lat = location.getLatitude();
				// A longitude of 0 or Double.MIN_VALUE counts as no usable fix; lng and lat are
				// still overwritten before this check.
				if (lng != 0 && lng != Double.MIN_VALUE) {

					try {
						// 速度大于0时才计费
						if (location.getSpeed() > 0) {
							getCharging(String.valueOf(lng), String.valueOf(lat),
									start_price, phonetime);
						}
					} catch (Exception e) {
						// 获取速度出错时直接计费
						getCharging(String.valueOf(lng), String.valueOf(lat),
								start_price, phonetime);
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	};

	/**
	 * Sets up GPS-enabled bd09ll positioning every UPDATE_TIME ms; the client is only configured
	 * here and started elsewhere.
	 */
	private void initMap() {
		locationClient = new LocationClient(this);
		option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll");
		option.setPriority(1); // 设置定位优先级
		option.setProdName("TaxisDriver");
		option.setScanSpan(UPDATE_TIME);
		locationClient.setLocOption(option);
	}

	/**
	 * Night and other counters are changed only by their plus and minus buttons, in steps of 0.5.
	 */
	double nightCounter = 0;
	double otherCounter = 0;

	/**
	 * 结束计费
	 */
	private void getFinishOrder(String kim, String current_fee,
			String minute_fee, String kim_fee, String minute,
			String extra_fee, String up_fee) {
		
		// A failure to build or show the loading dialog does not stop the request; the cancel
		// calls below are wrapped for the same reason, since finishDialog may still be null.
		try {
		finishDialog = DialogUtil.getLoadingDialog(this);
		finishDialog.show();
		} catch (Exception e) {
		}
		
		// lng and lat are the last fix from the listener, or 0 if none came.
		new WuwuDriverHelper().getFinishOrder(String.valueOf(lng),
				String.valueOf(lat), order_id,
				SharedPrefUtil.getDriverId(context), kim, current_fee,
				minute_fee, kim_fee, minute, extra_fee, up_fee, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							finishDialog.cancel();
						} catch (Exception e) {
						}
						String result = new String(responseBody);
						ChargeBean chargeBean = JSON.parseObject(result,
								ChargeBean.class);
						// On success, the order flag is cleared, LocationService is started again
						// and PayActivity receives the fees. The start price from the intent wins
						// unless it is null, in which case the reply's start price is used.
						if (chargeBean.ok()) {
							SharedPrefUtil.setIfHaveOrder(ChargeActivity.this,
									false);
							startService(new Intent(ChargeActivity.this, LocationService.class));
							Intent intent = new Intent(context, PayActivity.class);
							intent.putExtra("order_id", order_id);
							intent.putExtra("start_price_string", start_price != null ? start_price : chargeBean.data.start_price);
							// Each fee goes to PayActivity as text: null or empty unchanged, otherwise
							// rounded half-up to one decimal.
							if (TextUtils.isEmpty(chargeBean.data.kim_fee)) {
								intent.putExtra("kim_price",
										chargeBean.data.kim_fee);
							} else {
								BigDecimal bigDecimal = new BigDecimal(
										Double.parseDouble(chargeBean.data.kim_fee))
										.setScale(1, BigDecimal.ROUND_HALF_UP);
								intent.putExtra("kim_price",
										bigDecimal.doubleValue() + "");
							}

							if (TextUtils.isEmpty(chargeBean.data.minute_fee)) {
								intent.putExtra("min_price",
										chargeBean.data.minute_fee);
							} else {
								BigDecimal bigDecimal = new BigDecimal(
										Double.parseDouble(chargeBean.data.minute_fee))
										.setScale(1, BigDecimal.ROUND_HALF_UP);
								intent.putExtra("min_price",
										bigDecimal.doubleValue() + "");
							}

							if (TextUtils.isEmpty(chargeBean.data.night_service_fee)) {
								intent.putExtra("night_price",
										chargeBean.data.night_service_fee);
							} else {
								BigDecimal bigDecimal = new BigDecimal(
										Double.parseDouble(chargeBean.data.night_service_fee))
										.setScale(1, BigDecimal.ROUND_HALF_UP);
								intent.putExtra("night_price",
										bigDecimal.doubleValue() + "");
							}
							// The total is spoken to the driver only when the reply has one.
							if (TextUtils.isEmpty(chargeBean.data.total_fee)) {
								intent.putExtra("total_price",
										chargeBean.data.total_fee);
							} else {
								BigDecimal bigDecimal = new BigDecimal(
										Double.parseDouble(chargeBean.data.total_fee))
										.setScale(1, BigDecimal.ROUND_HALF_UP);
								intent.putExtra("total_price",
										bigDecimal.doubleValue() + "");
								ttsUtil.tts("已到达目的地、订单金额为。"
										+ bigDecimal.doubleValue()
										+ "元,如乘客是现金支付,请收取现金,欢迎您下次乘坐呜呜用车,再见");
							}
							startActivity(intent);
							finish();
						} else {
							// A refused finish shows the server message and keeps the screen open,
							// so the over button can be pressed again.
							Tools.toast(context,  chargeBean.msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						try {
							finishDialog.cancel();
						} catch (Exception e) {
						}
						// A network failure closes the dialog and shows a toast; the meter stays
						// as it was.
						Toast.makeText(ChargeActivity.this, "服务器异常,请稍后再试~", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onDestroy() {
		// locationClient is built in onCreate, so it exists here even if updates were never
		// started.
		locationClient.stop();
		locationClient.unRegisterLocationListener(listener);
		unregisterReceiver(mHomeKeyEventReceiver);
		super.onDestroy();
	}

	/**
	 * Only reads the reason of close-system-dialogs broadcasts; both the home press and the
	 * long-press branches do nothing.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {  
        String SYSTEM_REASON = "reason";  
        String SYSTEM_HOME_KEY = "homekey";  
        String SYSTEM_HOME_KEY_LONG = "recentapps";  
  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            // 系统广播  
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {  
                String reason = intent.getStringExtra(SYSTEM_REASON);  
                // homekey按钮  
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {  
                    // 按下home键，不做处理
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {  
                    // 长按home按键  
                }  
            }  
        }  
    }; 

}
