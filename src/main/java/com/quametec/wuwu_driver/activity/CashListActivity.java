/*
 * Loads and lists a driver's withdrawal records from a start time up to now. The start time is a
 * Unix-seconds string kept in the time field. It defaults to 24 hours ago, and the right title
 * button opens a popup whose day, week and year buttons reset it and fetch again. getData empties
 * the shared data list and requests records for the stored driver id. On reply it fills data from
 * the JSON "data" array and tells the adapter, whose rows read that same list by position. Each
 * filter button shows its own loading dialog, which either reply cancels.
 */
package com.quametec.wuwu_driver.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.WuDriverApplication;
import com.quametec.wuwu_driver.bean.CashEntity;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.DialogUtil;
import com.quametec.wuwu_driver.util.SharedPrefUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CashListActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager mVPager;
	
	private ArrayList<Fragment> frags=new ArrayList<Fragment>();
	
	private RadioGroup rd_group;

	private Button btRight;

	private ListView lvCash;
	private String time;
	
	/**
	 * Backing list shared by getData and the adapter; it is cleared before each request and filled
	 * only in the success callback.
	 */
	List<CashEntity> data = new ArrayList<CashEntity>();
	private Adapter adapter;
	private boolean isGoToGetData=true;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_list);
		((WuDriverApplication)getApplicationContext()).addActivity(this);
		findViews();
		setViews();
		
		getData(time);
	}



	private void findViews() {
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("提现列表");
		Button btnLeft = (Button)findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_left);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btRight = (Button)findViewById(R.id.btnRight);
		btRight.setOnClickListener(this);
		btRight.setBackgroundResource(R.drawable.iconfont_shaixuan);
		
		lvCash = (ListView)findViewById(R.id.lv_cash_list);
		
		// Default window start: milliseconds now minus 86,400,000 (one day), divided by 1000 to
		// get seconds, e.g. 1,700,000,000,000 ms gives "1699913600".
		time = (new Date().getTime()-24*3600*1000)/1000+"";

	}

	
	private void setViews() {
		adapter = new Adapter();
		lvCash.setAdapter(adapter);
	}
	


	private void getData(String time) {
		// Clearing first means each successful reply replaces the rows rather than appending to
		// them.
		data.clear();
		showDialog();
		new WuwuDriverHelper().getCashListByTime(SharedPrefUtil.getDriverId(this),time,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						hidDialog();
						// Only the filter buttons create these dialogs, and whichever ones exist are
						// cancelled on either reply. The initial load uses showDialog only.
						if (dayDialog != null) {
							dayDialog.cancel();
						}
						if (weekDialog != null) {
							weekDialog.cancel();
						}
						if (yearDialog != null) {
							yearDialog.cancel();
						}

						String cashStr = new String(arg2);

						try {
							JSONObject obj = new JSONObject(cashStr);
							// A status of "0" means no records; the list, already cleared, is
							// redrawn empty.
							if ("0".equals(obj.getString("status"))) {
								Toast.makeText(CashListActivity.this, "暂无数据",
										Toast.LENGTH_SHORT).show();
								adapter.notifyDataSetChanged();
							} else {
								// Gson maps each element of the "data" array to a CashEntity
								// through the TypeToken's generic list type.
								List<CashEntity> cashList = new Gson().fromJson(
										obj.getJSONArray("data").toString(),
										new TypeToken<List<CashEntity>>() {
										}.getType());
								data.addAll(cashList);
								adapter.notifyDataSetChanged();
							}

						} catch (Exception e) {
							// A malformed body or a missing key ends up here; the list is still
							// redrawn, now empty.
							e.printStackTrace();
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// Failure only closes the dialogs; no message is shown.
						hidDialog();
						if (dayDialog != null) {
							dayDialog.cancel();
						}
						if (weekDialog != null) {
							weekDialog.cancel();
						}
						if (yearDialog != null) {
							yearDialog.cancel();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRight:
			createAndShowPopWindow();
			break;
		default:
			break;
		}
	}
	
		private PopupWindow popupWindow;
		
		
		private void createAndShowPopWindow() {
			
			
			// A fresh popup view is inflated on every click and replaces the popupWindow field.
			View view = View.inflate(this, R.layout.layout_popwindow, null);
			popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			// Returning false passes every touch on to the popup's own handling.
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
			popupWindow.showAsDropDown(btRight);
			
			Button bt_day=(Button) view.findViewById(R.id.bt_day);
			Button bt_week=(Button) view.findViewById(R.id.bt_week);
			Button bt_year=(Button) view.findViewById(R.id.bt_year);
			
			bt_day.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					data.clear();
					adapter.notifyDataSetChanged();
					time=(new Date().getTime()-24*3600*1000)/1000+"";
					dayDialog = DialogUtil.getLoadingDialog(CashListActivity.this);
					dayDialog.show();
					getData(time);
					
				}
			});
			
			bt_week.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					data.clear();
					adapter.notifyDataSetChanged();
					// Seven days is 604,800,000 ms, which still fits in an int.
					time=(new Date().getTime()-7*24*3600*1000)/1000+"";
					weekDialog = DialogUtil.getLoadingDialog(CashListActivity.this);
					weekDialog.show();
					getData(time);
				}
			});
			
			bt_year.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					data.clear();
					adapter.notifyDataSetChanged();
					// The L suffix makes the product long, because 365 days is 31,536,000,000 ms,
					// past the int maximum of 2,147,483,647.
					time=(new Date().getTime()-365L*24*3600*1000)/1000+"";
					yearDialog = DialogUtil.getLoadingDialog(CashListActivity.this);
					yearDialog.show();
					getData(time);
				}
			});
			
		}
		
		class Adapter extends BaseAdapter{
			@Override
			public int getCount() {
				return data.size();
			}
			
			@Override
			public Object getItem(int position) {
				// Rows read data directly by position, so item and id lookups are not backed by
				// the list.
				return null;
			}
			
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder ;
				if(convertView == null){
					holder = new ViewHolder();
					convertView = View.inflate(CashListActivity.this, R.layout.list_item_cash_list, null);
					holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
					holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
					holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				
				CashEntity cash = data.get(position);
				// create_time holds seconds; appending "000" turns its text into milliseconds
				// before it is formatted as yyyy.MM.dd.
				holder.tvTime.setText(new SimpleDateFormat("yyyy.MM.dd").format(new Date(Long.parseLong(cash.getCreate_time()+"000"))));
				holder.tvMoney.setText(cash.getMoney()+"元");
				String status = cash.getStatus();
				// Status "0" shows as under review and "1" as approved; any other value, null
				// included, shows as rejected.
				if("0".equals(status)){
					holder.tvStatus.setText("审核中");
				}else if("1".equals(status)){
					holder.tvStatus.setText("已通过");
				}else{
					holder.tvStatus.setText("未通过");
				}
				return convertView;
			}
			class ViewHolder{
				TextView tvTime;
				TextView tvMoney;
				TextView tvStatus;
			}
		}
		
		/**
		 * Loading dialogs for the three filters; each stays null until its button is first used
		 * and is replaced by a new dialog on every later click.
		 */
		protected Dialog dayDialog,weekDialog,yearDialog;

		
}
