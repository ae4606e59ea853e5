/*
 * Runs a service that tracks the device with the Baidu location client. Each fix updates the
 * shared lng and lat fields; with network and a stored driver id the coordinates are uploaded, and
 * if an order is recorded its status is fetched, status "99" clearing that order and opening
 * MainActivity. Valid fixes are also reverse-geocoded, and the geocoder callback copies address,
 * city and the then-current lng and lat into mLocInfo, which is saved to shared preferences.
 */
package com.quametec.wuwu_driver.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.bean.CommentOrderBean;
import com.quametec.wuwu_driver.bean.LocInfo;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.activity.MainActivity;
import com.quametec.wuwu_driver.util.NetUtil;
import com.quametec.wuwu_driver.util.SharedPrefUtil;
import com.quametec.wuwu_driver.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class LocationService extends Service implements OnGetGeoCoderResultListener{

	public String TAG ="LocationService";
	private NotificationManager mNM;
	private Context mContext;
	/**
	 * Float copies of the latest fix, written by the location listener and read later by the
	 * reverse-geocode callback, which may by then see a newer fix.
	 */
	private float lng;
	private float lat;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	private LocInfo mLocInfo = new LocInfo();
	
	@Override
	public void onCreate() {
		mContext = this;
		mNM = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		initLocation();
		initSearch();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every notification this app has posted, not only this service's.
		mNM.cancelAll();
		if(mLocationClient!=null){
			//退出时销毁定位
			mLocationClient.stop();
		}
		mSearch.destroy();
	}
	@Override
	public IBinder onBind(Intent intent) {
		
		return mBinder;
	}
	/**
	 * onTransact defers to Binder's default handling, so bound clients get no service-specific
	 * calls.
	 */
	private final IBinder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {

            return super.onTransact(code, data, reply, flags);
        }
	};
	private void initLocation(){
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");//返回的定位结果包含地址信息
		option.setCoorType("bd09ll");  //返回的定位结果是百度经纬度
		option.setPriority(1);  //设置GPS优先
		// A fix about every 5000 ms means an upload and, while an order is recorded, an order
		// request every five seconds.
		option.setScanSpan(5000);//设置发起定位请求的间隔时间,ms
		option.disableCache(true);//禁止启用缓存定位
		option.setPoiNumber(5);	//最多返回POI个数
		option.setPoiDistance(1000);	//poi查询距离
		option.setPoiExtraInfo(true);	//是否需要POI的电话和地址等详细信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		
		
	}
	public class MyLocationListener implements BDLocationListener {

		public void onReceiveLocation(BDLocation location) {
			if (location != null){
				lng =(float) location.getLongitude();
				lat = (float) location.getLatitude();
				if (lng != 0.0) {
				}
				// When offline, upload and order checks are skipped, but reverse geocoding below
				// still runs.
				if (!NetUtil.checkNet(LocationService.this)) {// 网络不通

				} 
				else 
				{
					if (!TextUtils.isEmpty(SharedPrefUtil.getDriverId(LocationService.this))) {
						// Coordinates go out as float strings, about seven significant digits, so
						// a longitude near 116 keeps roughly five decimals.
						if (!(lng == 0) && !(lng == Double.MIN_VALUE)) {
							uploadDriverLocation(SharedPrefUtil.getDriverId(mContext), String.valueOf(lng), String.valueOf(lat));
						}
						
						//请求服务器,查询订单详细信息
						Log.i("info", "" + SharedPrefUtil.getIfHaveOrder(LocationService.this));
						// Checked on each fix; a status of "99" sets it false.
						if (SharedPrefUtil.getIfHaveOrder(LocationService.this)) {
							WuwuDriverHelper helper = new WuwuDriverHelper();
							helper.getOrderInfo(SharedPrefUtil.getOrderId(LocationService.this), new AsyncHttpResponseHandler() {
								
								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] responseBody) {
									// Decoded with the platform default charset before fastjson
									// parsing.
									String result = new String(responseBody);
									CommentOrderBean orderByOrderIdBean = JSON.parseObject(result, CommentOrderBean.class);
									if (orderByOrderIdBean.ok()) {
										String order_status = orderByOrderIdBean.data.order_status;
										// Status "99" is handled as a cancellation: the stored
										// order is cleared, a toast says so, and MainActivity is
										// started.
										if ("99".equals(order_status)) {
											SharedPrefUtil.setIfHaveOrder(LocationService.this , false);
											SharedPrefUtil.setOrderId(LocationService.this , "");
											Toast.makeText(LocationService.this, "抱歉,订单已经被取消", Toast.LENGTH_LONG).show();
											Intent mIntent = new Intent(LocationService.this , MainActivity.class);
											// A service has no task of its own, so NEW_TASK is
											// required to start an activity.
											startActivity(mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
										}
									}
								}
								
								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBody, Throwable error) {
								}
							});
						}
					}
				}
				try {
					// Longitude Double.MIN_VALUE is taken as no fix and skips geocoding and the
					// coordinate copy.
					if (location.getLongitude() != Double.MIN_VALUE) {
						// The geocode query uses the float fields, while mLocInfo first gets the
						// full double strings, which a successful reverse-geocode result then
						// replaces with the float values.
						LatLng latLng = new LatLng(lat, lng);
						mSearch.reverseGeoCode((new ReverseGeoCodeOption()).location(latLng));
						mLocInfo.lat = String.valueOf(location.getLatitude());
						mLocInfo.lon = String.valueOf(location.getLongitude());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null) {
				return;
			}
			double lng = poiLocation.getLongitude();
			double lat = poiLocation.getLatitude();
			
		}
	
		
	}
	/**
	 * loc_x is the longitude and loc_y the latitude; the response body does not change any state.
	 */
	private void uploadDriverLocation(String driver_id , String loc_x , String loc_y) {
		WuwuDriverHelper helper = new WuwuDriverHelper();
		helper.getUploadDriverLocation(driver_id, loc_x, loc_y, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			}
		});
		
	}
	
	
	GeoCoder mSearch = null; // 搜索模块
	// 初始化搜索模块，注册事件监听
	public void initSearch(){
		// The result listener is this service, so reverse results arrive at
		// onGetReverseGeoCodeResult.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}
	
	/**
	 * Saves mLocInfo before the network check, so it is stored even offline; offline, a toast is
	 * shown.
	 */
	private void saveLocInfo() {
		SharedPrefUtil.setLocInfo(this, mLocInfo);
		if (!NetUtil.checkNet(getApplicationContext())) {// 网络不通
			Toast.makeText(this, R.string.nonet, Toast.LENGTH_LONG).show();
			return;
		}
		if (StringUtil.isBlank(mLocInfo.addr)) {
			return;
		}
	}
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		} 
		String strInfo = String.format("纬度：%f 经度：%f", result.getLocation().latitude, result.getLocation().longitude);
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		} else {
			// A blank address leaves mLocInfo's previous address, city and coordinates unchanged.
			if (!StringUtil.isBlank(result.getAddress())) {
				mLocInfo.lat = String.valueOf(lat);
				mLocInfo.lon = String.valueOf(lng);
				mLocInfo.addr = result.getAddress();
				mLocInfo.city = result.getAddressDetail().city;
				saveLocInfo();
			}
		}
	}
}
