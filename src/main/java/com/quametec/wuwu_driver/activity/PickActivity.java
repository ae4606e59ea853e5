/*
 * Shows the pickup screen for one order and reports the driver's arrival. onCreate reads the order
 * id and extra fee from the launching intent, starts an order request that fills the start and end
 * labels, the passenger's phone and a passenger marker, then starts a Baidu location client that
 * keeps the map centred on the driver. The pick button posts arrival. On success it speaks a
 * prompt, saves the fee fields to preferences, opens ChargeActivity with them, finishes and stops
 * LocationService. On rejection it clears the has-order flag and finishes. The tel field is set
 * only by the order response and is read by the call button and the arrival handler.
 */
package com.quametec.wuwu_driver.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.WuDriverApplication;
import com.quametec.wuwu_driver.bean.OrderBean;
import com.quametec.wuwu_driver.bean.StartBean;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.service.LocationService;
import com.quametec.wuwu_driver.util.DialogUtil;
import com.quametec.wuwu_driver.util.SharedPrefUtil;
import com.quametec.wuwu_driver.util.Tools;
import com.quametec.wuwu_driver.util.TtsUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class PickActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "PickActivity";
	private Context context = null; 
	
	private TextView tvTitle;
	private Button btnLeft;
	
	//起点终点信息
	private TextView tvStartAddr;
	private TextView tvSbuilding;
	private TextView tvEndAddr;
	private TextView tvEBuilding;
	private String tel;
	//电话,开始用车	
	private Button btnTel,btnPick;
	private String extra_fee;
	private Dialog dialog;
	/**
	 * Replaced in onCreate by the "order_id" intent extra, which may be null if the caller omitted
	 * it.
	 */
	private String order_id = "3";
	
	private TtsUtil ttsUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick);
		order_id = getIntent().getStringExtra("order_id");
		// Read under the key "extra_free" and passed on to ChargeActivity under that same key.
		extra_fee = getIntent().getStringExtra("extra_free");
		
		ttsUtil = TtsUtil.getInstance(getApplicationContext());
		context = this;
		findView();	
		// Sent before initMap, so the marker step in the response depends on mBaiduMap having been
		// assigned by the time the callback runs.
		getOrderInfo();
		initMap();
		((WuDriverApplication) getApplicationContext()).addActivity(PickActivity.this);	
	}
	private void findView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("呜呜用车");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnLeft.setBackgroundResource(R.drawable.ic_left);
		// Hidden, and onClick has no case for it, so the title bar offers no way back from this
		// screen.
		btnLeft.setVisibility(View.INVISIBLE);
		btnPick = (Button) findViewById(R.id.btnPick);
		btnPick.setOnClickListener(this);
		btnTel = (Button) findViewById(R.id.btnTel);
		btnTel.setOnClickListener(this);

		tvStartAddr = (TextView) findViewById(R.id.tvStartAddr);
		tvSbuilding = (TextView) findViewById(R.id.tvSbuilding);
		tvEndAddr = (TextView) findViewById(R.id.tvEndAddr);
		tvEBuilding = (TextView) findViewById(R.id.tvEBuilding);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPick:
			getArrive();
			break;
		case R.id.btnTel:
			// ACTION_CALL dials at once rather than opening the dialer, and needs the CALL_PHONE
			// permission; before the order response arrives tel is still null.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ tel));
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	
	private void getOrderInfo(){
		showDialog();
		new WuwuDriverHelper().getOrderInfo(order_id, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hidDialog();
				String result = new String(responseBody);
				OrderBean orderBean = JSON.parseObject(result, OrderBean.class);
				// When ok() fails the labels stay empty and tel stays unset, but the marker code
				// below still runs against the same response.
				if (orderBean.ok()) {
					tvStartAddr.setText("从："+ orderBean.data.start_building);
					tvEndAddr.setText("到："+ orderBean.data.end_building);
					
					tvSbuilding.setText("地址:"+ orderBean.data.start_address);
					tvEBuilding.setText("地址:"+ orderBean.data.end_address);
					tel=orderBean.data.user_mobile;
				} 
				
				//在地图中显示乘客位置				
				try{					
					// Per the inline notes, loc_y holds the latitude and loc_x the longitude, so
					// they are swapped into LatLng's (lat, lng) order; each parse walks the whole
					// response again.
					String passengerLat = new JSONObject(result).getJSONObject("data").getString("loc_y");//lat
					String passengerLng = new JSONObject(result).getJSONObject("data").getString("loc_x");//lng
					//在地图上指出乘客位置
					LatLng point = new LatLng(Double.parseDouble(passengerLat), Double.parseDouble(passengerLng));
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_location);
					OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		
					// Any exception in this block, such as a missing field, a non-numeric
					// coordinate or a map not yet set up, is swallowed, so the labels above stay
					// filled while no marker appears.
					mBaiduMap.addOverlay(option);
					}catch(Exception e){			
					}							
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hidDialog();
			}
		});
	}
	//司机到达后调用到达接口
	private void getArrive(){
		// If the loading dialog cannot be built or shown, the failure is ignored and the request
		// still goes out.
		try{
			dialog = DialogUtil.getLoadingDialog(this);
			dialog.show();
		}catch (Exception e) {

		}
		// Sends the driver id stored in shared preferences along with this screen's order id.
		new WuwuDriverHelper().getDriverArrive(order_id, SharedPrefUtil.getDriverId(context), new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] arg1, byte[] responseBody) {
				try{
					dialog.cancel();
					}catch (Exception e) { }
				String result = new String(responseBody);
				StartBean startBean = JSON.parseObject(result, StartBean.class);
				if(startBean.ok()){
					ttsUtil.tts("已到达约定地点");
					Intent intent = new Intent(PickActivity.this, ChargeActivity.class);
					intent.putExtra("order_id", order_id);
					intent.putExtra("startinfo", startBean.data);
					intent.putExtra("extra_free", extra_fee);
					intent.putExtra("kim_fee", startBean.data.kim_fee);
					intent.putExtra("start_price", startBean.data.start_fee);
					intent.putExtra("tel", tel);
					intent.putExtra("minute_fee", startBean.data.minute_fee);
					// The three fee values go both into the intent extras and into the "sp_name"
					// preferences file.
					saveStringToSp("sp_name", "kim_fee", startBean.data.kim_fee);
					saveStringToSp("sp_name", "minute_fee", startBean.data.minute_fee);
					saveStringToSp("sp_name", "start_fee", startBean.data.start_fee);
					startActivity(intent);
					// The activity is finished first and LocationService is stopped afterwards;
					// both happen only after the charge screen has been started.
					finish();
					stopService(new Intent(PickActivity.this, LocationService.class));
				} else{
					// A rejected arrival marks the driver as having no order and closes the
					// screen, with the server's message shown as a toast.
					SharedPrefUtil.setIfHaveOrder(PickActivity.this, false);
					Tools.toast(context, startBean.msg);
					finish();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] headers, byte[] arg2,
					Throwable arg3) {
				// A network failure only closes the dialog, so the driver stays here and can tap
				// the pick button again.
				try{
					dialog.cancel();
					}catch (Exception e) { }
			}
		});
	}
	
	//定位相关
	private LatLng ll;
	private MyLocationData locData;
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient = null;
	private MyLocationListenner myListener = new MyLocationListenner();
	private float lng,lat;
	//初始化地图
	private void initMap(){
		mMapView = (MapView) findViewById(R.id.mapView);
		mBaiduMap = mMapView.getMap(); 
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll asks for coordinates in the Baidu map's own system, so fixes can be drawn without
		// conversion.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span below 1000 ms makes the SDK deliver a single fix instead of periodic ones.
		option.setScanSpan(0);	
		mLocClient.setLocOption(option);
		mLocClient.start();
		// 以动画方式更新地图状态
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(17f); 
		if(mMapView != null){
			mBaiduMap.animateMapStatus(u); 
		}	
	}
	
	/**
	 * For each fix, stores it as floats in lng and lat, pushes it to the my-location layer with
	 * its accuracy radius and a fixed direction of 100, then animates the map centre to it.
	 */
	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
					Log.i(TAG,"定位经纬度："+location.getLatitude()+location.getLongitude());
				    if(location.getLongitude() != 0 || location.getLongitude() != Double.MIN_VALUE){            
				    	lng=(float) location.getLongitude();            
				    	lat=(float) location.getLatitude();
			            new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {		
							}
						}, 2000);            
			        }            
				if(location == null || mMapView == null)
					return;
				//更新位置
				locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				.direction(100).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				isFirstLoc = false;				
				//将位置显示在地图中间
				ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);	
			}
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	boolean isFirstLoc = true; 

	@Override
	protected void onDestroy() {
		// Stops the fixes and drops the listener before the map goes.
		mLocClient.stop();
		mLocClient.unRegisterLocationListener(myListener);
		mMapView.onDestroy();
		super.onDestroy();
	}
}
