/*
 * Shows one incoming order for the driver to grab. onCreate loads the order through getNewOrder,
 * which fills the views, plays a chime followed by a spoken announcement, and starts a 30-second
 * MyCount countdown. Grabbing calls getOrder, which saves the order state through SharedPrefUtil
 * and opens PickActivity. Ignoring can come from the cancel button, the left button, the back key
 * or the countdown running out; each calls getIgnoreOrder, which clears the have-order flag and
 * finishes. The isIgnore and thread fields decide whether a reload announces again, and the
 * extra_fee field carries the tip from initData to openPickActivity.
 */
package com.quametec.wuwu_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.WuDriverApplication;
import com.quametec.wuwu_driver.bean.CommonBean;
import com.quametec.wuwu_driver.bean.OrderBean;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.DateUtil;
import com.quametec.wuwu_driver.util.SharedPrefUtil;
import com.quametec.wuwu_driver.util.Tools;
import com.quametec.wuwu_driver.util.TtsUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class GrabActivity extends BaseActivity implements View.OnClickListener {

	private String order_id;
	private Button btnLeft, btnGrab,btnOrderCancel;
	private TextView tvTitle, tvStartAddr, tvSbuilding, tvEndAddr, tvOrderStatus,
			tvTime, tvBuilding,tvOrderTime,tvxiaofei;
	private LinearLayout llGrab;
	private String TAG = GrabActivity.class.getSimpleName();
	private MyCount myCount;
	private Context mContext;
	private String order_type;
	private TtsUtil ttsUtil;
	private String announcement;
	private Thread thread;
	/**
	 * Set by the cancel button and by a successful ignore; while it is true, getNewOrder neither
	 * announces the order nor starts a countdown.
	 */
	private boolean isIgnore = false; //是否在拿单中为忽略状态
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grab_order);
		ttsUtil = TtsUtil.getInstance(getApplicationContext());
		mContext = this;
		order_id = getIntent().getStringExtra("order_id");
		order_type = getIntent().getStringExtra("order_type");
		findView();
		thread = null;
		llGrab.setVisibility(View.VISIBLE);
		try {
			getNewOrder(order_id);
		} catch (Exception e) {
		}

		WuDriverApplication app = (WuDriverApplication) getApplicationContext();
		app.addActivity(this);
	
		

	}


	private void findView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("抢订单");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_left);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left button ignores the order instead of just closing the screen.
				getIgnoreOrder(order_id);
				
			}
		});

		btnGrab = (Button) findViewById(R.id.btnGrab);
		btnGrab.setOnClickListener(this);

		 btnOrderCancel = (Button)findViewById(R.id.btnOrderCancel);
		 btnOrderCancel.setOnClickListener(this);
		tvStartAddr = (TextView) findViewById(R.id.tvStartAddr);
		tvSbuilding = (TextView) findViewById(R.id.tvStartBuilding);
		tvEndAddr = (TextView) findViewById(R.id.tvEndAddr);
		tvBuilding = (TextView) findViewById(R.id.tv_building);
		tvOrderStatus = (TextView) findViewById(R.id.tvOrderStatus);
		llGrab = (LinearLayout) findViewById(R.id.llGrab);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvOrderTime = (TextView)findViewById(R.id.tvOrderTime);
		tvxiaofei = (TextView)findViewById(R.id.tvxiaoFei);
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGrab:
			try {
				// Speech is stopped first so the announcement does not keep talking over the grab
				// result.
				ttsUtil.stop();
				getOrder(order_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btnOrderCancel:  //忽略操作事件在此方法执行
			this.isIgnore = true;
			ttsUtil.stop();
			try {
				getIgnoreOrder(order_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	/**
	 * 提示音播放完后语音播报announcement。
	 */
	private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// The message contents are ignored; any message speaks whatever announcement holds at
    		// that moment.
    		ttsUtil.tts(announcement);
    	};
    };
	
	
	/**
	 * This runs on load and again after a successful ignore, so the flags checked below decide
	 * which side effects repeat.
	 */
	private void getNewOrder(String order_id) {
		showDialog();
		new WuwuDriverHelper().getNewOrder(order_id,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						hidDialog();
						String result = new String(responseBody);
						Log.i("info", ":" + result);
						OrderBean orderBean = JSON.parseObject(result,
								OrderBean.class);
						if (orderBean.ok()) {
							//判断如果小费是带有.00的，自动去除.00
							String fee = orderBean.data.extra_fee;
							if (!TextUtils.isEmpty(fee) && fee.contains(".00")) {
								// This computes length minus 3. For example, "5.00" has length 4,
								// so the index is 1 and the fee becomes "5".
								int index = fee.substring(0, fee.length()-3).length();
								orderBean.data.extra_fee = fee.substring(0, index);
							}
							if ("1".equals(orderBean.data.is_subscribe)) {
								tvOrderStatus.setText("预约");
							} else {
								tvOrderStatus.setText("实时");
							}
							
							// The chime and speech only play while no ignore has happened and
							// thread is null.
							if (!isIgnore && thread == null) {
								/**
								 * 点了过后不再走了
								 */
								//语音播报
								String type;
								if ("1".equals(orderBean.data.is_subscribe)) {
									type = "预约、";
								} else {
									type = "实时、";
								}
								String start;
								if (TextUtils.isEmpty(orderBean.data.start_building)) {
									start = orderBean.data.start_address;
								}else{
									start = orderBean.data.start_building;
								}
								String end;
								if (TextUtils.isEmpty(orderBean.data.end_building)) {
									end = orderBean.data.end_address;
								}else{
									end = orderBean.data.end_building;
								}
								// A fee of exactly "0" adds no tip phrase. A fee of "0.00" was
								// already trimmed to "0" above, so it adds none either.
								String xiaofei = "0".equals(orderBean.data.extra_fee)?"":"。已添加小费："+orderBean.data.extra_fee+"元";
								announcement = type + "从、" + start + "、到、" + end +xiaofei;
								// One fixed place name is swapped for another before the text is
								// spoken.
								Pattern p = Pattern.compile("北京传媒总部基地");
								Matcher m = p.matcher(announcement);
								if(m.find()){
									announcement = announcement.replaceAll("北京传媒总部基地", "呜呜用车北京总部大厦");
								}
								
								// The chime plays first, and its completion posts to handler,
								// which speaks announcement.
								MediaPlayer media = MediaPlayer.create(getApplication(), R.raw.ww);
								media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									
									@Override
									public void onCompletion(MediaPlayer mp) {
										handler.sendEmptyMessage(0);
										// The player is released once the chime finishes, after
										// the message that triggers speech has been posted.
										mp.release();
									}
								});
								media.start();
								isIgnore = false;
							}
							
							// The views are filled on every ok response, even when the
							// announcement was skipped.
							initData(orderBean);
							// 30 s countdown ticking each second. When it ends, the order is
							// ignored automatically. A reload after an ignore starts none.
							if (!isIgnore) {
								myCount = new MyCount(30 * 1000, 1000);
								myCount.start();
							}
						} else {
							// When the response is not ok, the grab area is hidden and the
							// server's message is shown; no countdown is started.
							llGrab.setVisibility(View.GONE);
							Tools.toast(mContext, orderBean.msg);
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
	 * 给界面设置数据
	 * 
	 * @param orderBean
	 */
	private void initData(OrderBean orderBean) {
		tvStartAddr.setText("从："+ orderBean.data.start_building);
		tvSbuilding.setText(" 地址："+ orderBean.data.start_address);
		tvEndAddr.setText("到："+ orderBean.data.end_building);
		tvBuilding.setText("    地址："+ orderBean.data.end_address);
		// subscribe_time must be a numeric millisecond string, because Long.parseLong throws on
		// anything else.
		String yuyueTime = DateUtil.millToDate(Long.parseLong(orderBean.data.subscribe_time));
		tvOrderTime.setText(yuyueTime);
		// The fee is kept in a field so that openPickActivity can forward it later.
		extra_fee = orderBean.data.extra_fee;
		tvxiaofei.setText("已添加小费："+extra_fee+"元");
	}
	
	/**
	 * 从拿单界面跳转页面
	 */
	private void openPickActivity(){
		Intent intent = new Intent(mContext, PickActivity.class);
		intent.putExtra("order_id", order_id);
		// The fee goes out under the literal key "extra_free", so the receiving screen has to read
		// that exact key.
		intent.putExtra("extra_free", extra_fee);
		startActivity(intent);
		finish();
	}
	/**
	 * Holds "0" until initData has run.
	 */
	String extra_fee = "0";
	/**
	 * 拿单
	 * 
	 * @param order_id
	 */
	private void getOrder(final String order_id) {
		showDialog();
		// The driver id comes from the "sp_name" preferences through the base class, while
		// getIgnoreOrder gets it from SharedPrefUtil.getDriverId instead.
		String driver_id = getStringFromSP("sp_name", "driver_id");
		new WuwuDriverHelper().getOrder(order_id, driver_id,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						hidDialog();
						String result = new String(responseBody);
						CommonBean commonBean = JSON.parseObject(result,
								CommonBean.class);
						// On ok, the grab is announced, the have-order flag and order id are
						// stored, and PickActivity replaces this screen. Otherwise the screen
						// simply finishes, and the message is toasted in both cases.
						if (commonBean.ok()) {
							ttsUtil.tts("抢单成功");
							SharedPrefUtil.setIfHaveOrder(GrabActivity.this, true);
							SharedPrefUtil.setOrderId(GrabActivity.this,order_id);
							openPickActivity();
						
						}else {
							finish();
						}
						Tools.toast(mContext, commonBean.msg);
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						hidDialog();
						// A network failure only closes the dialog, so the screen and its
						// countdown remain.
						stopVibrator(); // 停止震动
					}
				});
	}

	/**
	 * 停止震动（先不管）
	 */
	private void stopVibrator() {
	}

	private void getIgnoreOrder(final String order_id) {
		showDialog();
		new WuwuDriverHelper().getIgnoreOrder(order_id, SharedPrefUtil.getDriverId(mContext),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						hidDialog();
						String result = new String(responseBody);

						CommonBean commonBean = JSON.parseObject(result,
								CommonBean.class);
						// On ok, the order is reloaded with isIgnore set to true, so that reload
						// neither announces nor counts down.
						if (commonBean.ok()) {
							isIgnore = true;
							try {
								getNewOrder(order_id);
							} catch (Exception e) {
							}
						}
						// The flag is cleared and the activity finishes whatever the server
						// answered.
						SharedPrefUtil.setIfHaveOrder(GrabActivity.this, false);
						GrabActivity.this.finish();
						Tools.toast(mContext, commonBean.msg);
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						hidDialog();
						stopVibrator();
					}
				});
	}

	/**
	 * 判断是否有用户已经接单
	 */
	private void getIsAcceptOrder() {
		// If the server reports the order as ok here, the countdown is cancelled, so the automatic
		// ignore in onFinish never fires.
		new WuwuDriverHelper().getIsAcceptOrder(order_id,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						CommonBean commonBean = JSON.parseObject(result,
								CommonBean.class);
						if (commonBean.ok()) {
							stopVibrator(); // 如果有用户接单，就停止震动
							// 并取消倒计时
							if (myCount != null) {
								myCount.cancel();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	/**
	 * The countdown drives the automatic ignore: each tick shows the whole seconds left, and
	 * finishing ignores the order.
	 */
	private class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tvTime.setText("0s");
			btnLeft.setClickable(true);
			// When the timer runs out without a grab, the order is ignored just as if the driver
			// had tapped ignore.
			getIgnoreOrder(order_id);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The value uses integer division, so 29,400 ms left shows as "29s".
			tvTime.setText(millisUntilFinished / 1000 + "s");
			btnLeft.setClickable(true);
		}
	}
	

	@Override
	protected void onDestroy() {
		// myCount stays null when no countdown was started, for example after a failed load or
		// while ignored, and the catch absorbs that case.
		try {
			myCount.cancel();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// The back key ignores the order rather than closing directly; the screen finishes once
		// getIgnoreOrder receives a response.
		getIgnoreOrder(order_id);
	}
}
