/*
 * Shows a paged, pull-to-refresh list of the driver's orders, always requested with type "2". One
 * second after the view is built, a pull-down is triggered in code. A pull-down cancels requests
 * in flight, resets mPageRecorder and reloads from the first position. A pull-up asks for the
 * position after the rows already held. Replies are parsed into MyOrderBean and handed to
 * bindData, which replaces the adapter's rows on the first page and appends them otherwise.
 * Tapping a row opens a follow-up screen chosen by the order's status.
 */
package com.quametec.wuwu_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

public class CashprogressingFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private Context context;

	private String TAG = "HistoryOrderFragment";
	private MyOrderAdapter myOrderAdapter;
	private PullToRefreshListView plistview;
	private ListView mListView;
	/**
	 * Tracks paging: it is reset before a fresh load, advanced in bindData by each batch's size,
	 * and asked for the next starting position on every request.
	 */
	private PageRecorder mPageRecorder = new PageRecorder();
	String type = "2";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_order, container, false);
		context = getActivity();
		findView(v);
		initData();
		pullDownAuto();
		return v;
	}

	private void findView(View v) {
		plistview = (PullToRefreshListView) v.findViewById(R.id.plistview);
		mListView = plistview.getRefreshableView();
		plistview.setOnItemClickListener(this);
		plistview.setOnRefreshListener(this);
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
	 * 进入界面时，就自动刷新
	 */
	private void pullDownAuto() {
		// The Handler is made on the main thread in onCreateView, so the delayed pull runs there
		// after 1000 ms; any exception from starting it is only printed.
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
		cancelOldRequest();
		mPageRecorder.reset();
		getMyorderList(type, mPageRecorder.nextFrom());

	}

	private void onPullUp() {
		cancelOldRequest();
		getMyorderList(type, mPageRecorder.nextFrom());
	}

	private void cancelOldRequest() {
		// Cancels, with interruption, the requests the shared client holds for the host activity,
		// so an older page request is dropped before a newer one starts.
		WuwuDriverHelper.client.cancelRequests(getActivity(), true);
	}

	private void dismissRefreshImg() {

		if (plistview != null) {
			plistview.onRefreshComplete();
		}
	}

	private void bindData(List<MyOrderBean.data> data) {
		// isFirstPage must be read before inc advances the recorder. After a reset the old rows
		// are cleared so a refresh replaces them, e.g. a first batch of 10 leaves 10 rows, and a
		// pull-up's batch of 10 makes 20.
		if (mPageRecorder.isFirstPage())
			myOrderAdapter.clear();
		mPageRecorder.inc(data.size());
		myOrderAdapter.add(data);
		// add already notifies, so this second call only redraws again.
		myOrderAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取订单列表
	 * 
	 * @param first
	 *            列表的第一项
	 */

	private void getMyorderList(String type, Integer first) {
		showDialog();
		new WuwuDriverHelper().getMyOrderList(
				SharedPrefUtil.getDriverId(context), type, first,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// Both outcomes stop the loading dialog and the pull indicator, so the
						// list can be pulled again.
						hidDialog();
						dismissRefreshImg();
						String result = new String(arg2);

						Log.i(TAG, "myorderlist:" + result);

						MyOrderBean myOrderBean = JSON.parseObject(result,
								MyOrderBean.class);
						// A reply that is not ok leaves the current rows untouched.
						if (myOrderBean.ok()) {
							bindData(myOrderBean.data);
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						hidDialog();
						dismissRefreshImg();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MyOrderBean.data order = (MyOrderBean.data) parent
				.getItemAtPosition(position);

		String orderstaus = order.order_status;
		// Status "1" opens nothing. Statuses "2" to "4" open the in-progress screens and finish
		// the host activity, while "5", "6" and "99" open detail screens and keep it. Any other
		// value does nothing.
		if (!orderstaus.equals("1")) {
			if (orderstaus.equals("2")) {
				Intent intent = new Intent(context, PickActivity.class);
				intent.putExtra("order_id", order.order_id);
				startActivity(intent);
				getActivity().finish();
			} else if (orderstaus.equals("3")) {
				Intent intent = new Intent(context, ChargeActivity.class);
				// Status "3" opens ChargeActivity with charge true; status "4" opens it with
				// charge false and also passes car_model.
				intent.putExtra("charge", true);
				intent.putExtra("order_id", order.order_id);
				intent.putExtra("tel", order.user_mobile);

				startActivity(intent);
				getActivity().finish();
			} else if (orderstaus.equals("4")) {
				Intent intent = new Intent(context, ChargeActivity.class);
				intent.putExtra("charge", false);
				intent.putExtra("car_model", order.car_model);
				intent.putExtra("order_id", order.order_id);
				intent.putExtra("tel", order.user_mobile);

				startActivity(intent);
				getActivity().finish();
			} else if (orderstaus.equals("5")) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("order_id", order.order_id);
				intent.putExtra("charge", false);
				intent.putExtra("car_model", order.car_model);
				intent.putExtra("tel", order.user_mobile);

				startActivity(intent);
			} else if (orderstaus.equals("6")) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("order_id", order.order_id);
				intent.putExtra("car_model", order.car_model);
				startActivity(intent);
			} else if (orderstaus.equals("99")) {
				Intent intent = new Intent(context,
						OrderDetailCancelActivity.class);
				intent.putExtra("order_id", order.order_id);
				intent.putExtra("car_model", order.car_model);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Holds its own row list, filled only through clear and add from bindData; getItem returns the
	 * row so onItemClick can read it.
	 */
	private class MyOrderAdapter extends BaseAdapter {
		private Context context;
		private List<MyOrderBean.data> dataList;

		public MyOrderAdapter(Context context) {
			this.context = context;
			this.dataList = new ArrayList<MyOrderBean.data>();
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
			myOrderAdapter.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Row ids are simply positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			MyOrderBean.data orderbean = dataList.get(position);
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

			// Order type "3" is labelled as booked (预约) and every other type as real-time (实时).
			if (orderbean.order_type.equals("3")) {
				viewHolder.tvOrderType.setText("预约");
			} else {
				viewHolder.tvOrderType.setText("实时");
			}

			viewHolder.tvOrderSn.setText("订单号：" + orderbean.order_sn);
			// subscribe_time arrives as a numeric string and is parsed to a long before DateUtil
			// formats it; non-numeric text would throw NumberFormatException.
			String date = DateUtil.millToDate(Long
					.parseLong(orderbean.subscribe_time));
			viewHolder.tvOrderTime.setText(date);
			viewHolder.tvStartAddr.setText(orderbean.start_address);
			viewHolder.tvEndAddr.setText(orderbean.end_address);

			String orderstaus = orderbean.order_status;
			// Labels are 1 awaiting acceptance, 2 accepted, 3 arrived, 4 in progress, 5 awaiting
			// payment, 6 completed and 99 cancelled. Any other status leaves the recycled view's
			// previous text in place.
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
			private TextView tvOrderTime, tvOrderstatus, tvStartAddr,
					tvEndAddr, tvOrderType, tvOrderSn;
		}

	}
}
