/*
 * Shows the driver's own orders in a pull-to-refresh list that pages through results from the
 * server and opens a different screen for each order depending on its status. Pulling down resets
 * mPageRecorder and reloads from the first page, while pulling up asks for the next offset. Both
 * paths cancel any request still running, call getMyorderList, and feed a successful response into
 * bindData. bindData decides whether to clear the adapter from the recorder's state before
 * advancing it. A refresh starts on its own one second after the view is created.
 */
package com.quametec.wuwu_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.bean.MyOrderBean;
import com.quametec.wuwu_driver.help.PageRecorder;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.DateUtil;
import com.quametec.wuwu_driver.util.SharedPrefUtil;
import com.quametec.wuwu_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyOrderActivity extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private String TAG = MyOrderActivity.class.getSimpleName();
	private PullToRefreshListView plistview;
	private ListView mListView;
	private MyOrderAdapter myOrderAdapter;
	private Context context;
	/**
	 * Paging state shared by onPullDown, onPullUp and bindData, which supplies the offset for each
	 * request and is advanced by the size of each page received.
	 */
	PageRecorder mPageRecorder = new PageRecorder();
	
	/**
	 * Sent as the status argument on every list request; nothing in this class changes it.
	 */
	String type = "1";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_order, container, false);
		context = getActivity();
		// findView must run before initData, because initData sets the adapter on the mListView
		// that findView assigns.
		findView(v);
		initData();
		pullDownAuto();
		return v;
	}

	private void findView(View v) {
		
		plistview = (PullToRefreshListView) v.findViewById(R.id.plistview);
		// The adapter is set on this inner ListView, while the listeners are attached to the
		// pull-to-refresh wrapper.
		mListView = plistview.getRefreshableView();
		plistview.setOnItemClickListener(this);
		plistview.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnLeft:
				getActivity().finish();
				break;
		}
	}

	private void initData() {
		myOrderAdapter = new MyOrderAdapter(getActivity());
		mListView.setAdapter(myOrderAdapter);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		onPullDown();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		onPullUp();
	}

	/**
	 * 自动刷新列表
	 */
	private void pullDownAuto() {
		// A fresh Handler posts to the thread that created the view, so the pull-down starts one
		// second later on that thread; any exception is printed and swallowed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					Tools.doPullDown(plistview);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);
	}

	private void onPullDown() {
		// Reset comes before nextFrom, so this request asks for the first page, and bindData then
		// sees the first page and clears the old rows.
		cancelOldRequest();
		mPageRecorder.reset();
		getMyorderList(type, mPageRecorder.nextFrom());
	}

	/**
	 * 上拉加载
	 */
	private void onPullUp() {
		// No reset here, so nextFrom continues from the count that bindData has already added.
		cancelOldRequest();
		getMyorderList(type, mPageRecorder.nextFrom());
	}

	/**
	 * cancel old request
	 */
	private void cancelOldRequest() {
		// The second argument lets requests tied to this activity be interrupted even if they are
		// already running, so a late reply does not mix an old page into the list.
		WuwuDriverHelper.client.cancelRequests(getActivity(), true);
	}

	/**
	 * 结束刷新动画
	 */
	private void dismissRefreshImg() {
		// Guards the case where the view was never bound, so callbacks do nothing instead of
		// throwing.
		if (plistview != null) {
			plistview.onRefreshComplete();
		}
	}

	/**
	 * bind data
	 */
	private void bindData(List<MyOrderBean.data> data) {
		// The first-page check runs before inc advances the recorder, so it sees the state that
		// reset left.
		if (mPageRecorder.isFirstPage()) {
			myOrderAdapter.clear();
		}
		mPageRecorder.inc(data.size());
		myOrderAdapter.add(data);
		myOrderAdapter.notifyDataSetChanged();

	}
	
	private void getMyorderList(String status, Integer first) {
		// Every outcome, success or failure, hides this dialog and stops the refresh animation.
		showDialog();
		new WuwuDriverHelper().getMyOrderList(SharedPrefUtil
				.getDriverId(context), status, first,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						hidDialog();
						dismissRefreshImg();
						// Decoded with the platform default charset before fastjson maps it onto
						// MyOrderBean.
						String result = new String(responseBody);
						MyOrderBean myOrderBean = JSON.parseObject(result,
								MyOrderBean.class);
						if (myOrderBean.ok()) {
							bindData(myOrderBean.data);
						} else {
							// The toast reads roughly "no orders yet"; the rows already shown stay
							// as they are.
							Tools.toast(context,"暂无订单哦！");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						hidDialog();
						dismissRefreshImg();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// The three fee settings are read on every tap, but only the status "4" branch passes them
		// on.
		String kim_fee = getStringFromSP("sp_name", "kim_fee");
		String min_fee = getStringFromSP("sp_name", "minute_fee");
		String start_fee = getStringFromSP("sp_name", "start_fee");
		MyOrderBean.data order = (MyOrderBean.data) parent
				.getItemAtPosition(position);
		// A null status would throw NullPointerException at the first equals call below.
		String orderstaus = order.order_status;
		
		// Statuses "1" and "99" fall into empty branches, so tapping those rows does nothing.
		if (orderstaus.equals("1")) {
			
		} else if (orderstaus.equals("2")) {
			// Status "2" opens PickActivity and closes this screen.
			Intent intent = new Intent(context, PickActivity.class);
			intent.putExtra("order_id", order.order_id);
			intent.putExtra("extra_free", order.extra_fee);

			startActivity(intent);
			getActivity().finish();
		} else if (orderstaus.equals("3")) {
			// Status "3" opens ChargeActivity with charge true and uses the order's own start fee.
			Intent intent = new Intent(context, ChargeActivity.class);
			intent.putExtra("charge", true);
			intent.putExtra("order_id", order.order_id);
			intent.putExtra("extra_free", order.extra_fee);
			intent.putExtra("start_price", order.start_fee);
			intent.putExtra("tel", order.user_mobile);

			startActivity(intent);
			getActivity().finish();
		} else if (orderstaus.equals("4")) {
			// Status "4" opens ChargeActivity with charge false and passes the fee settings stored
			// on the device instead of the order's start fee.
			Intent intent = new Intent(context, ChargeActivity.class);
			intent.putExtra("charge", false);
			intent.putExtra("car_model", order.car_model);
			intent.putExtra("order_id", order.order_id);
			intent.putExtra("extra_free", order.extra_fee);
			intent.putExtra("tel", order.user_mobile);
			intent.putExtra("kim_fee", kim_fee);
			intent.putExtra("start_price", start_fee);
			intent.putExtra("minute_fee", min_fee);

			startActivity(intent);
			getActivity().finish();
		} else if (orderstaus.equals("5")) {
			// Status "5" only shows a toast asking the driver to wait for the user to pay.
			Toast.makeText(getActivity(), "请等待用户支付", Toast.LENGTH_SHORT).show();
		} else if (orderstaus.equals("6")) {
			// Status "6" opens the detail screen without finishing this one, so Back returns to
			// the list.
			Intent intent = new Intent(context, OrderDetailActivity.class);
			intent.putExtra("order_id", order.order_id);
			intent.putExtra("car_model", order.car_model);
			intent.putExtra("extra_free", order.extra_fee);
			startActivity(intent);
		} else if (orderstaus.equals("99")) {
			
		}
		
	}

	/**
	 * Holds the rows that have been fetched, in arrival order; bindData is the only caller that
	 * clears it or appends to it.
	 */
	private class MyOrderAdapter extends BaseAdapter {
		private List<MyOrderBean.data> dataList;

		private Context context;

		public MyOrderAdapter(Context context) {
			this.context = context;
			dataList = new ArrayList<MyOrderBean.data>();
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		public void clear() {
			dataList.clear();
		}

		public void add(List<MyOrderBean.data> more) {
			dataList.addAll(more);
			// This is the outer field that points to this same adapter, so the list is redrawn
			// right after the rows are appended.
			myOrderAdapter.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the id, so ids are unique only within the current
			// contents.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyOrderBean.data orderbean = dataList.get(position);
			ViewHolder viewHolder;
			// Views are inflated only when none can be recycled, and the holder is stored as the
			// tag so later calls skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.my_order_item1, null);

				viewHolder.tvOrderTime = (TextView) convertView
						.findViewById(R.id.tvOrderTime);
				viewHolder.tvOrderstatus = (TextView) convertView
						.findViewById(R.id.tvOrderStatus);
				viewHolder.tvStartAddr = (TextView) convertView
						.findViewById(R.id.tvStartAddr);
				viewHolder.tvEndAddr = (TextView) convertView
						.findViewById(R.id.tvEndAddr);
				viewHolder.tvOrderType = (TextView) convertView
						.findViewById(R.id.tvOrderType);
				viewHolder.tvOrderSn = (TextView) convertView
						.findViewById(R.id.tvOrderSn);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 设置实时 预约
			if ("1".equals(orderbean.is_subscribe)) {

				viewHolder.tvOrderType.setText("预约");

			} else {
				viewHolder.tvOrderType.setText("实时");

			}
			
			// subscribe_time must be a numeric string of milliseconds; anything else throws
			// NumberFormatException while the row is drawn.
			String orderTime = DateUtil.millToDate(Long.parseLong(orderbean.subscribe_time));
			viewHolder.tvOrderTime.setText(orderTime);
			
			//如果地点名字为空就 显示地址，
			String sAddr = orderbean.start_address;
			String sName = orderbean.start_building;
			String eAddr = orderbean.end_address;
			String eName = orderbean.end_building;
			
			//先判断一下地址否为空，为空的话显示地点名字。
			if(TextUtils.isEmpty(sAddr)){
				viewHolder.tvStartAddr.setText(sName);
			}else{
				//再判断起点地点名字为空不
				if (TextUtils.isEmpty(sName)){
					viewHolder.tvStartAddr.setText(sAddr);
				}else{
					viewHolder.tvStartAddr.setText(sName);
				}
			}
			
			if(TextUtils.isEmpty(eAddr)){
				viewHolder.tvEndAddr.setText(eName);
			}else{
				//再判断终点地点名字为空不
				if (TextUtils.isEmpty(eName)){
					viewHolder.tvEndAddr.setText(eAddr);
				}else{
					viewHolder.tvEndAddr.setText(eName);
				}
			}
			viewHolder.tvOrderSn.setText("订单号：" + orderbean.order_sn);
			String orderstaus = orderbean.order_status;

			// Maps each status code to its label, from "1" for waiting to be taken, through taken,
			// arrived, in progress and awaiting payment, to "6" for completed and "99" for
			// cancelled.
			if (orderstaus.equals("1")) {
				viewHolder.tvOrderstatus.setText("待接单");
			} else if (orderstaus.equals("2")) {
				viewHolder.tvOrderstatus.setText("已接单");
			} else if (orderstaus.equals("3")) {
				viewHolder.tvOrderstatus.setText("已到达");
			} else if (orderstaus.equals("4")) {
				viewHolder.tvOrderstatus.setText("执行中");
			} else if (orderstaus.equals("5")) {
				viewHolder.tvOrderstatus.setText("待支付");
			} else if (orderstaus.equals("6")) {
				viewHolder.tvOrderstatus.setText("已完成");
			} else if (orderstaus.equals("99")) {
				viewHolder.tvOrderstatus.setText("已取消");
			}

			return convertView;
		}

		class ViewHolder {
			private TextView tvOrderstatus;
			private TextView tvOrderSn;
			private TextView tvStartAddr;
			private TextView tvOrderTime;
			private TextView tvOrderType;
			private TextView tvEndAddr;
		}
	}

}
