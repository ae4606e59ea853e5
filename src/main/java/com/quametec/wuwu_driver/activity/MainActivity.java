/*
 * Shows the driver's home screen: a Baidu map that follows the device's location and marks drivers
 * returned by the server, plus a slide-out menu filled with the driver's profile and reminders.
 * onCreate looks up the views, starts the location client and sends the profile and reminder
 * requests. Each location fix recentres the map and, two seconds later, requests the driver list,
 * whose markers replace all earlier overlays. Server replies arrive in AsyncHttpResponseHandler
 * callbacks, are parsed with fastjson and written into the menu views, so those views must be
 * found before any request goes out. Logging out, or confirming the back-key dialog, ends the app
 * through AndroidUtil.exitApp.
 */
package com.quametec.wuwu_driver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.WuDriverApplication;
import com.quametec.wuwu_driver.bean.CommonBean;
import com.quametec.wuwu_driver.bean.DriverListBean;
import com.quametec.wuwu_driver.bean.MsgBean;
import com.quametec.wuwu_driver.bean.UserBean;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.AndroidUtil;
import com.quametec.wuwu_driver.util.ImageUtil;
import com.quametec.wuwu_driver.util.SharedPrefUtil;
import com.quametec.wuwu_driver.util.Tools;
import com.quametec.wuwu_driver.view.RoundImageView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;

import org.apache.http.Header;

/**
 * The activity is the click listener for the title button and for every menu row, and onClick
 * tells them apart by view id.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "MainActivity";
	private BaiduMap mBaiduMap;
	private MapView mMapView = null;
	private LocationClient mLocClient = null;
	/**
	 * One listener instance is kept so that onDestroy unregisters the same object that initMap
	 * registered.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();
	boolean isFirstLoc = true;
	private Dialog dialog;
	private MyLocationData locData;
	private Context context = null;
	private View menuView = null;
	private TextView tvName, tvNumber, tvStatus, tvNoticeMsg, tvOrderMsg, tvAppointMsg;
	// 标题
	private TextView tvTitle;
	private Button btnLeft;
	private RelativeLayout llExit, llNearly, llMyOrder, llMyAccount, llGrab, llNotice, llRecommend, rlProfile, llFeedBack, llSet;
	private RoundImageView ivIcon;
	private RatingBar ratingBar;
	private BitmapDescriptor driverIcon;
	private OverlayOptions markerOptions;
	/**
	 * This is the loop variable of initDriverOverLay, so after a refresh it holds the last driver
	 * in the list.
	 */
	private DriverListBean.data driverBean = null;
	/**
	 * Holds the position of the latest fix and is overwritten on every location callback.
	 */
	private LatLng ll;
	private PowerManager.WakeLock mWakeLock;
	private Bitmap bitmap;
	/**
	 * Coordinates of the latest fix, narrowed to float: near 116 degrees one float step is 2^-17,
	 * about 0.0000076 degrees. The delayed driver query reads these fields when it runs, not when
	 * it is posted.
	 */
	private float lat;
	private float lng;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 设置Android设备在开关灯的情况下都处于唤醒状态，类似于电影播放器等。
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		// findView must run before the requests below, because their callbacks write into the menu
		// views it looks up.
		findView();

		// Starts location updates, which then drive map centring and the driver query through
		// MyLocationListenner.
		initMap();
		// 获取司机信息
		getDriverInfo();
		getRemind();
		// Passing false lets the update check run on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(context);
		((WuDriverApplication) getApplicationContext()).addActivity(this);
	}

	private void findView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("呜呜用车");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnLeft.setBackgroundResource(R.drawable.menu_left);
		// menuView must be assigned before initMenuData, which searches only inside it.
		menuView = findViewById(R.id.menu_layout);
		initMenuData();
	}

	private void initMenuData() {
		rlProfile = (RelativeLayout) menuView.findViewById(R.id.rlProfile);
		rlProfile.setOnClickListener(this);
		llMyOrder = (RelativeLayout) menuView.findViewById(R.id.llMyOrder);
		llMyOrder.setOnClickListener(this);
		llMyAccount = (RelativeLayout) menuView.findViewById(R.id.llMyAccount);
		llMyAccount.setOnClickListener(this);
		llNearly = (RelativeLayout) menuView.findViewById(R.id.llMyNearly);
		llNearly.setOnClickListener(this);
		llSet = (RelativeLayout) menuView.findViewById(R.id.llSet);
		llSet.setOnClickListener(this);
		llNotice = (RelativeLayout) menuView.findViewById(R.id.llNotice);
		llNotice.setOnClickListener(this);
		llGrab = (RelativeLayout) menuView.findViewById(R.id.llGrab);
		llGrab.setOnClickListener(this);
		// The grab row gets a listener but starts hidden, so its onClick case fires only if
		// something makes the row visible.
		llGrab.setVisibility(View.GONE);
		llExit = (RelativeLayout) menuView.findViewById(R.id.llExit);
		llExit.setOnClickListener(this);
		llRecommend = (RelativeLayout) menuView.findViewById(R.id.llRecommend);
		llRecommend.setOnClickListener(this);
		llFeedBack = (RelativeLayout) menuView.findViewById(R.id.llFeedBack);
		llFeedBack.setOnClickListener(this);
		ivIcon = (RoundImageView) menuView.findViewById(R.id.ivIcon);
		tvName = (TextView) menuView.findViewById(R.id.tvName);
		tvNumber = (TextView) menuView.findViewById(R.id.tvNumber);
		ratingBar = (RatingBar) menuView.findViewById(R.id.ratingbar);
		tvStatus = (TextView) menuView.findViewById(R.id.tvStatus);
		tvOrderMsg = (TextView) menuView.findViewById(R.id.tvOrderMsg);
		tvAppointMsg = (TextView) menuView.findViewById(R.id.tvAppointMsg);
		tvNoticeMsg = (TextView) menuView.findViewById(R.id.tvNoticeMsg);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.btnLeft:
				// Toggles the menu: VISIBLE becomes GONE, and any other state, INVISIBLE included,
				// becomes VISIBLE.
				menuView.setVisibility(menuView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				break;
			case R.id.llMyNearly:
				intent = new Intent(MainActivity.this, CreateOrderActivity.class);
				startActivity(intent);
				break;
			case R.id.llGrab:
				intent = new Intent(MainActivity.this, GrabActivity.class);
				startActivity(intent);
				break;
			// Both the profile header and the account row open MyAccountActivity.
			case R.id.rlProfile:
				intent = new Intent(MainActivity.this, MyAccountActivity.class);
				startActivity(intent);
				break;
			case R.id.llMyOrder:
				intent = new Intent(MainActivity.this, MyOrder.class);
				startActivity(intent);
				break;
			case R.id.llMyAccount:
				intent = new Intent(MainActivity.this, MyAccountActivity.class);
				startActivity(intent);
				break;
			case R.id.llNotice:
				intent = new Intent(MainActivity.this, NoticeActivity.class);
				startActivity(intent);
				break;
			case R.id.llFeedBack:
				intent = new Intent(MainActivity.this, FeedBackActivity.class);
				startActivity(intent);
				break;
			case R.id.llRecommend:
				intent = new Intent(MainActivity.this, RecommendDriverActivity.class);
				startActivity(intent);
				break;
			case R.id.llSet:
				intent = new Intent(MainActivity.this, SetActivity.class);
				startActivity(intent);
				break;
			case R.id.llExit:
				// Exit first logs out on the server, and the app closes only if the server reports
				// success.
				getLoginOut();
				break;
			default:
				break;
		}
	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.mapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(0);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// Zoom 17 is applied at once, while centring waits for the first fix in the listener.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(17);
		if (mMapView != null) {
			mBaiduMap.animateMapStatus(u);
		}
	}

	/**
	 * 获取司机
	 * 
	 * @param loc_x
	 * @param loc_y
	 */
	private void getDriverList(String loc_x, String loc_y) {
		WuwuDriverHelper driverHelper = new WuwuDriverHelper();
		// Coordinates go out as strings, with loc_x carrying longitude and loc_y latitude, which
		// matches how initDriverOverLay reads them back.
		driverHelper.getDriverList(loc_x, loc_y, "1", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String result = new String(arg2);
					DriverListBean driverListBean = JSON.parseObject(result, DriverListBean.class);
					// Only a reply whose ok() is true touches the markers; a parse error is
					// swallowed by the catch and leaves the map as it was.
					if (driverListBean.ok()) {
						initDriverOverLay(driverListBean.data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}

		});
	}

	/**
	 * 初始化司机
	 */
	public void initDriverOverLay(List<DriverListBean.data> drivers) {
		if (mMapView != null) {
			// clear() removes every overlay first, so markers from the previous query vanish even
			// when the new list is empty.
			mBaiduMap.clear();
			for (int i = 0; i < drivers.size(); i++) {
				driverBean = drivers.get(i);

				// 经纬度位置
				if (driverBean.loc_y != null) {
					LatLng latLng = new LatLng(Double.parseDouble(driverBean.loc_y), Double.parseDouble(driverBean.loc_x));
					driverIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_overlay_icon);
					markerOptions = new MarkerOptions().position(latLng).icon(driverIcon);
					Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
					// The z-index equals the list position, so where markers overlap, a later
					// driver is drawn above an earlier one.
					marker.setZIndex(i);
				}
			}
		}
	}

	/**
	 * 获取司机信息
	 */
	private void getDriverInfo() {
		WuwuDriverHelper driverHelper = new WuwuDriverHelper();
		driverHelper.getDriverInfo(SharedPrefUtil.getDriverId(context), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				Log.i(TAG, "getDriverInfo" + result);
				UserBean userBean = JSON.parseObject(result, UserBean.class);
				// The rating is set only when pingfen is non-empty, then locked as a display-only
				// indicator. Float.valueOf needs a numeric string such as 4.5.
				if (!TextUtils.isEmpty(userBean.data.pingfen)) {
					ratingBar.setRating(Float.valueOf(userBean.data.pingfen));
					ratingBar.setFocusable(false);
					ratingBar.setIsIndicator(true);
				}
				tvName.setText(userBean.data.real_name);
				tvNumber.setText(userBean.data.plate_number);
				String work_status = userBean.data.work_status;
				//1 空闲 2 忙碌 其他 离线
				if (work_status.equals("1")) {
					tvStatus.setText("空闲");
				} else if (work_status.equals("2")) {
					tvStatus.setText("忙碌");
				} else {
					tvStatus.setText("离线");
				}
				if (!TextUtils.isEmpty(userBean.data.images)) {
					try {
						// Image load failures are swallowed, leaving whatever ivIcon already
						// shows.
						ImageUtil.loadNetImg(userBean.data.images, ivIcon);
					} catch (Exception e) {

					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}

		});
	}

	/**
	 * 退出登录
	 */
	private void getLoginOut() {
		WuwuDriverHelper driverHelper = new WuwuDriverHelper();
		driverHelper.getLogout(SharedPrefUtil.getDriverId(context), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				Log.i(TAG, result);
				CommonBean commonBean = JSON.parseObject(result, CommonBean.class);
				// On a non-ok reply or a network failure, nothing is shown and the app stays open.
				if (commonBean.ok()) {
					Tools.toast(context, commonBean.msg);
					AndroidUtil.exitApp(context);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}

		});
	}

	/**
	 * 获取提醒
	 */
	private void getRemind() {
		WuwuDriverHelper driverHelper = new WuwuDriverHelper();
		driverHelper.getRemind(SharedPrefUtil.getDriverId(context), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				MsgBean msgBean = JSON.parseObject(result, MsgBean.class);
				// Each reminder row is shown only when its text is non-empty and is hidden
				// otherwise, so an older message never lingers after a refresh.
				if (!TextUtils.isEmpty(msgBean.data.notice)) {
					tvNoticeMsg.setVisibility(View.VISIBLE);
					tvNoticeMsg.setText(msgBean.data.notice);
				} else {
					tvNoticeMsg.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(msgBean.data.cur)) {
					tvOrderMsg.setVisibility(View.VISIBLE);
					tvOrderMsg.setText(msgBean.data.cur);
				} else {
					tvOrderMsg.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}

		});
	}

	/**
	 * 定位SDK监听函数
	 */
	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			} else {
				Log.i(TAG, "定位经纬度：" + location.getLatitude() + location.getLongitude());
				// Fixes whose longitude is exactly 0 or Double.MIN_VALUE skip the driver query but
				// still fall through to the map update below.
				if (location.getLongitude() != 0 && location.getLongitude() != Double.MIN_VALUE) {
					lng = (float) location.getLongitude();
					lat = (float) location.getLatitude();
					// new Handler() binds to the calling thread's Looper. Each qualifying fix
					// posts its own delayed query, so fixes less than two seconds apart send
					// several queries, all using the latest lat and lng.
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								getDriverList(String.valueOf(lng), String.valueOf(lat));
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}, 2000);

				}
			}
			// location is already non-null here, so this guard only stops the map update when
			// mMapView is missing.
			if (location == null || mMapView == null) {
				return;
			}

			// The direction is fixed at 100 degrees rather than taken from the fix, so the
			// location arrow always points the same way.
			locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();

			mBaiduMap.setMyLocationData(locData);
			isFirstLoc = false;
			ll = new LatLng(location.getLatitude(), location.getLongitude());
			// Every fix recentres the map on the new position and keeps the zoom set in initMap.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);

		}

		/**
		 * Left empty, so point-of-interest results are ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the fixes and drops the listener before the map goes.
		mLocClient.stop();
		mLocClient.unRegisterLocationListener(myListener);
		mMapView.onDestroy();
		super.onDestroy();
	}

	@SuppressWarnings("static-access")
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's down event opens the dialog. Confirming exits the whole app through
		// AndroidUtil.exitApp, and cancelling just closes the dialog.
		if (event.getAction() == event.ACTION_DOWN && event.getKeyCode() == event.KEYCODE_BACK) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle(R.string.msg);
			ab.setMessage(R.string.logout);

			ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					AndroidUtil.exitApp(context);
				}
			});
			ab.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = ab.create();
			alert.show();
			// Returning false without calling super keeps this press from reaching the default
			// back handling, so the activity is not finished unless the user confirms.
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
}
