/*
 * Shows a paged, pull-to-refresh list of the driver's orders and opens a screen for an order the
 * driver taps. onCreateView wires the list, installs MyOrderAdapter and schedules an automatic
 * pull one second later. A pull down goes through onPullDown and a pull up through onPullUp; both
 * reach getMyorderList, whose response handler passes the parsed rows to bindData. mPageRecorder
 * is the paging state these methods share: a pull down resets it before asking, a pull up asks
 * from its current offset. Each new request first cancels those still running for this activity.
 */
package com.quametec.wuwu_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.bean.MyOrderBean;
import com.quametec.wuwu_driver.bean.MyOrderBean.data;
import com.quametec.wuwu_driver.help.PageRecorder;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.DateUtil;
import com.quametec.wuwu_driver.util.SharedPrefUtil;
import com.quametec.wuwu_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CashDeniedFragment extends BaseFragment implements OnClickListener,
		OnItemClickListener, OnRefreshListener2<ListView> {
	private Context context;
	private PullToRefreshListView plistview;
	private ListView mListView;

	/**
	 * Used only as the log tag for the raw response body.
	 */
	private String TAG = "HistoryOrderFragment";

	private MyOrderAdapter myOrderAdapter;

	

	/**
	 * Paging state shared by onPullDown, onPullUp and bindData; bindData advances it by the size
	 * of each page received.
	 */
	PageRecorder mPageRecorder = new PageRecorder();
	
	/**
	 * Order type sent with every list request; nothing in this class changes it.
	 */
	String  type = "2";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.my_order, container, false);
		context = getActivity();

		// findView has to run before initData, because initData sets the adapter on mListView,
		// which findView takes from the refreshable view.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			getActivity().finish();
			break;
		default:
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
	 * After a one-second delay on a Handler bound to the calling thread's looper, hands the list
	 * to Tools.doPullDown. Any exception it throws is printed and otherwise ignored, so view setup
	 * is not interrupted.
	 */
	private void pullDownAuto() {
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

	/**
	 * The reset comes before nextFrom, so the offset sent is computed from the cleared state
	 * rather than from pages already loaded.
	 */
	private void onPullDown() {
		cancelOldRequest();
		mPageRecorder.reset();

		getMyorderList(type, mPageRecorder.nextFrom());
	}

	private void onPullUp() {
		cancelOldRequest();
		getMyorderList(type, mPageRecorder.nextFrom());

	}

	/**
	 * Cancels every request on the shared client registered under this activity, interrupting ones
	 * already running, so an older response is not bound on top of a newer one.
	 */
	private void cancelOldRequest() {
		WuwuDriverHelper.client.cancelRequests(getActivity(), true);
	}

	private void dismissRefreshImg() {
		if (plistview != null)
			plistview.onRefreshComplete();
	}

	/**
	 * When the recorder reports the first page, the old rows are dropped and the page replaces the
	 * list; otherwise rows are appended. An empty page advances the recorder by zero and adds
	 * nothing.
	 */
	private void bindData(List<data> data) {
		if (mPageRecorder.isFirstPage())
			myOrderAdapter.clear();
		mPageRecorder.inc(data.size());
		myOrderAdapter.add(data);
		myOrderAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the progress dialog, then asks for one page of orders of the given type for the driver
	 * id kept in shared preferences, starting at first.
	 */
	private void getMyorderList(String type,
			Integer first) {
		showDialog();
		new WuwuDriverHelper().getMyOrderList(
				SharedPrefUtil.getDriverId(context), type, first,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						hidDialog();
						dismissRefreshImg();
						
						// The bytes are decoded with the platform default charset before fastjson
						// maps them onto MyOrderBean.
						String result = new String(arg2);
						Log.i(TAG, "myorderlist:" + result);
						MyOrderBean myOrderBean = JSON.parseObject(result,
								MyOrderBean.class);
						// Only a response whose ok() is true is bound; otherwise the list keeps
						// its rows, though the dialog and refresh indicator have already been
						// cleared.
						if (myOrderBean.ok()) {
							bindData(myOrderBean.data);
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// Clearing both indicators here as well keeps the dialog and the refresh
						// spinner from staying up after a failed request.
						hidDialog();
						dismissRefreshImg();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are routed by order_status. "1" does nothing. "2" opens PickActivity, while "3" and
		// "4" open ChargeActivity with charge true or false. "5" and "6" open OrderDetailActivity
		// and "99" opens OrderDetailCancelActivity. Any other value does nothing. Only the "2" to
		// "4" branches also finish the host activity.
		data order = (data) parent
				.getItemAtPosition(position);
		String orderstaus = order.order_status;
		if (!orderstaus.equals("1")) {
			if (orderstaus.equals("2")) {
				Intent intent = new Intent(context, PickActivity.class);
				intent.putExtra("order_id", order.order_id);
				startActivity(intent);
				getActivity().finish();
			} else if (orderstaus.equals("3")) {
				Intent intent = new Intent(context,
						ChargeActivity.class);
				intent.putExtra("charge", true);
				intent.putExtra("order_id", order.order_id);
				intent.putExtra("tel", order.user_mobile);
				startActivity(intent);
				getActivity().finish();
			} else if (orderstaus.equals("4")) {
				Intent intent = new Intent(context,
						ChargeActivity.class);
				intent.putExtra("charge", false);
				intent.putExtra("car_model", order.car_model);
				intent.putExtra("order_id", order.order_id);
				intent.putExtra("tel", order.user_mobile);
				startActivity(intent);
				getActivity().finish();
			} else if (orderstaus.equals("5")) {
				Intent intent = new Intent(context,
						OrderDetailActivity.class);
				intent.putExtra("order_id", order.order_id);
				intent.putExtra("charge", false);
				intent.putExtra("car_model", order.car_model);
				intent.putExtra("tel", order.user_mobile);
				startActivity(intent);
			} else if (orderstaus.equals("6")) {
				Intent intent = new Intent(context,
						OrderDetailActivity.class);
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


	/**
	 * Keeps the orders in the order they arrived. getItemId returns the position, so an id names a
	 * row only until the list is cleared.
	 */
	private class MyOrderAdapter extends BaseAdapter {
		private Context context;
		private List<data> dataList;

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

		public void add(List<data> more) {
			dataList.addAll(more);
			myOrderAdapter.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			data orderbean = dataList.get(position);
			ViewHolder viewHolder;

			// A new row inflates my_order_item1 and caches its six text views in the tag; a
			// recycled row reuses the cached views instead of searching again.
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

			// Order type "3" gets the first label and every other value gets the second.
			if (orderbean.order_type.equals("3")) {
				viewHolder.tvOrderType.setText("预约");
			} else {
				viewHolder.tvOrderType.setText("实时");
			}

			viewHolder.tvOrderSn.setText("订单号：" + orderbean.order_sn);

			// subscribe_time is parsed as a long and passed to DateUtil.millToDate. A non-numeric
			// value makes Long.parseLong throw NumberFormatException while the row is being drawn.
			String orderTime = DateUtil.millToDate(Long
					.parseLong(orderbean.subscribe_time));
			viewHolder.tvOrderTime.setText(orderTime);

			viewHolder.tvStartAddr.setText(orderbean.start_address);
			viewHolder.tvEndAddr.setText(orderbean.end_address);

			// Maps the seven known status codes to labels. onItemClick routes on the same codes.
			String orderstaus = orderbean.order_status;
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
			private TextView tvOrderType, tvOrderSn;
			private TextView tvOrderTime, tvStartAddr, tvEndAddr, tvOrderstatus;
		}
	}
}
