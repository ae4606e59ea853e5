/*
 * Lets the user pick a city by first picking a province, then hands the chosen city back to the
 * calling activity. On create it asks the server for region data through
 * WuwuDriverHelper.GetRegion. It parses the JSON array of provinces, each with a nested city_list,
 * into ProvinceBean and CityBean objects in provinceList, and binds them to the left list through
 * MyAdapter. Tapping a province highlights it and fills the right list with its cities through
 * CityAdapter. Tapping a city returns city_id, pname and cityname with RESULT_OK and finishes. The
 * right list only gets an adapter in the province handler, so proname is always set before a city
 * can be tapped.
 */
package com.quametec.wuwu_driver.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.bean.CityBean;
import com.quametec.wuwu_driver.bean.ProvinceBean;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCity extends BaseActivity implements View.OnClickListener{

	private ListView proListView, cityListView;
	/**
	 * Both hold the index of the first visible row, written by the scroll listeners below.
	 */
	private int prTop = 0, cityTop;
	private List<CityBean> citylist;
	private List<CityBean> prolist;
	private Context context;
	private MyAdapter cityAdapter = null;
	private CityAdapter cyAdapter = null;
	/**
	 * Makes the default highlight of the first province happen only on the first successful load.
	 */
	private boolean isFirstSelect = true;// 是否是第一次
	private String param;
	private Button btnLeft;
	private TextView tvTitle;
	TextView cardBinding;
	
	/**
	 * Filled only by getRegion's success callback, and MyAdapter wraps this same list, so a row
	 * position in the province list is also an index here.
	 */
	List<ProvinceBean> provinceList = new ArrayList<ProvinceBean>();
	private String proname;
	
	
	@Override
	public void onClick(View v) {
		
		// Only the back button is handled; any other id falls through and does nothing.
		switch(v.getId()){
		case R.id.btnLeft:
			finish();
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);
		
		fillView();
	}

	private void fillView() {
		// Kept so the anonymous listeners and callbacks below can build adapters with the activity
		// as context.
		context = this;
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("城市选择");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnLeft.setVisibility(View.VISIBLE);
		
		proListView = (ListView) findViewById(R.id.provice_list);
		cityListView = (ListView) findViewById(R.id.city_list);
		initData();
	}
	
	private int pid = 0;

	private MyAdapter proAdapter;

	private String sign;

	protected void initData() {
		// The request is asynchronous, so initCity attaches listeners before any data arrives;
		// proAdapter is created only in the success callback.
		getRegion();// 服务器省，城市
		initCity();// 省，城市的适配器
	}


	
	
	
	/**
	 * 省份列表的适配器
	 * 
	 */
	/**
	 * 城市六个内容增加选择时候，先设置背景色----为NULL，再设置背景，因为presition的
	 * 地址是唯一的，只要把原来的地址设置NULL就清除了前面的调用------去除多个内容的背影色漂移问题.
	 * 
	 */
	class MyAdapter extends BaseAdapter {
		Context mContext = null;
		List<ProvinceBean> data = null;
		boolean isCity = false;// 是否是城市

		/**
		 * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
		 */
		private int selectedPosition = -1;

		public MyAdapter(Context context, List<ProvinceBean> data,
				boolean isCity) {
			mContext = context;
			this.data = data;
			this.isCity = isCity;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse their ViewHolder from the tag, so the findViewById lookups run
			// only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.city_item, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.city_list_item_text);
				holder.img = (ImageView) convertView.findViewById(R.id.arr_img);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.city_item_relayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ProvinceBean item = data.get(position);

			// Provinces (isCity false) show the arrow image; city rows hide it.
			if (isCity == false) {

				holder.img.setVisibility(View.VISIBLE);
				holder.name.setText(item.region_name);
			} else {

				holder.img.setVisibility(View.GONE);
				holder.name.setText(item.region_name);
			}
			// Example: row 3 is selected, scrolls off, and its view is reused for row 10; without
			// the null branch row 10 would still show the gray background.
			if (isCity == false) {
				if (selectedPosition == position){
					holder.layout.setBackgroundResource(R.color.gray_sel);
				}else{
					holder.layout.setBackgroundDrawable(null);
				}
			}

			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView name;
			RelativeLayout layout;
		}
	}

	/**
	 * 滑动监听
	 */
	private void initCity() {
		proListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long arg3) {
				
				// The new selection is stored first, then the rows are redrawn, so the highlight
				// moves to the tapped row.
				proAdapter.setSelectedPosition(position);
				proAdapter.notifyDataSetInvalidated();
				ProvinceBean province = (ProvinceBean) parent
						.getItemAtPosition(position);
				proname = province.region_name;
				cityListView.setVisibility(View.VISIBLE);
				
				// Indexes provinceList directly, which works because this position comes from the
				// adapter that wraps the same list.
				citylist = provinceList.get(position).getCityBeans();
				if (citylist != null) {
					// Clearing the adapter before setting the new one drops the previous
					// province's rows.
					cityListView.setAdapter(null);
					cyAdapter = new CityAdapter(context, citylist, true);
					cityListView.setAdapter(cyAdapter);
				}

			}
		});

		proListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				switch (arg1) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 空闲状态
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// 滚动状态
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// 滑翔状态
					break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int pos, int arg2, int arg3) {
				// pos is the first visible item index reported by the list.
				prTop = pos;
			}
		});
		cityListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				switch (arg1) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

					break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int pos, int arg2, int arg3) {
				cityTop = pos;

			}
		});

		/**
		 * 城市项目的点击事件
		 */
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long arg3) {

				// getItemAtPosition returns CityAdapter.getItem, which is the CityBean at that
				// index.
				CityBean city = (CityBean) parent.getItemAtPosition(position);
				String city_id = city.region_id;
				Intent intent = new Intent();
				intent.putExtra("city_id", city_id);
				intent.putExtra("pname", proname);
				intent.putExtra("cityname", city.region_name);
				// The result has to be set before finish so the caller receives it in
				// onActivityResult.
				setResult(RESULT_OK, intent);// 注意 处理完毕后在finish
				SelectCity.this.finish();
			}
		});
	}

	/* 获取省份 */
	private void getRegion() {
		// Each callback below calls hidDialog, so the progress dialog closes on success and on
		// failure.
		showDialog();
		new WuwuDriverHelper().GetRegion(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] response) {
				hidDialog();
				// Decodes the body with the platform default charset.
				String res = new String(response);
				try {
					// An empty body skips parsing and leaves provinceList empty, but the adapter
					// below is still bound.
					if (!"".equals(res)) {
						JSONArray array;
						array = new JSONArray(res);
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							ProvinceBean provinceBean = new ProvinceBean();
							// getString throws when a key is missing; the catch below then stops
							// the loop, keeping only the provinces added before the bad entry.
							// Example: if the third province lacks region_name, the first two are
							// kept.
							provinceBean.setRegion_id(object.getString("region_id"));
							provinceBean.setRegion_name(object.getString("region_name"));
							
							//处理城市列表值
							List<CityBean> cityList = new ArrayList<CityBean>();
							// A province without a "city_list" array is kept with no cities.
							JSONArray jsonCity = object.optJSONArray("city_list");
							for (int j=0; jsonCity != null && j < jsonCity.length(); j++) {
								CityBean cityBean = new CityBean();
								JSONObject cityJsonObject = jsonCity.getJSONObject(j); 
								cityBean.setRegion_id(cityJsonObject.getString("region_id"));
								cityBean.setRegion_name(cityJsonObject.getString("region_name"));
								cityList.add(cityBean);
							}
							provinceBean.setCityBeans(cityList);
							provinceList.add(provinceBean);
						}
					}
				} catch (Exception e) {
					// A parse error is only logged; execution continues and shows whatever was
					// parsed.
					e.printStackTrace();
				}

				// Runs whether or not parsing succeeded, so the list always reflects provinceList
				// as it stands.
				proAdapter = new MyAdapter(context,
						provinceList, false);
				proListView.setAdapter(proAdapter);
				 // Highlights the first province but does not load its cities; the right list
				 // stays empty until a province is tapped.
				 if (isFirstSelect == true) {
					 isFirstSelect = false;
					 proAdapter.setSelectedPosition(0);
					 proAdapter.notifyDataSetInvalidated();
				 }
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// On a network failure no adapter is set, so the province list stays blank.
				hidDialog();
				Tools.toastFailure(context);
			}
		});
	}

	/**
	 * 城市适配器
	 * 
	 */
	class CityAdapter extends BaseAdapter {
		Context mContext = null;
		List<CityBean> data = null;
		/**
		 * SelectCity passes true, so rows hide the arrow and the background branch in getView is
		 * skipped.
		 */
		boolean isCity = false;// 是否是城市

		private int selectedPosition = -1;

		public CityAdapter(Context context, List<CityBean> data, boolean isCity) {
			mContext = context;
			this.data = data;
			this.isCity = isCity;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.city_item, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.city_list_item_text);
				holder.img = (ImageView) convertView.findViewById(R.id.arr_img);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.city_item_relayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// position stays below data.size() because getCount returns that size.
			CityBean item = data.get(position);
			
			if (isCity == false) {
				holder.img.setVisibility(View.VISIBLE);
				holder.name.setText(item.region_name);
			} else {
				holder.img.setVisibility(View.GONE);
				holder.name.setText(item.region_name);
			}
			if (isCity == false) {
				if (selectedPosition == position){
					holder.layout.setBackgroundResource(R.color.gray_sel);
				}else{
					holder.layout.setBackgroundDrawable(null);
				}
			}

			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView name;
			RelativeLayout layout;
		}
	}

}
