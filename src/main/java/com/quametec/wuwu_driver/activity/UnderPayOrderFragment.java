/*
 * Shows the logged-in driver's orders of type "3" in a pull-to-refresh list and opens a different
 * screen when an order is tapped, chosen by the order's status code. onCreateView wires the views,
 * then initData attaches the adapter and starts the first request from offset 0. A pull-down
 * clears the adapter and fetches offset 0 again. A pull-up goes through onPullUp, which cancels
 * pending requests and asks for the offset given by the PageRecorder, with bindData appending the
 * rows. All of these paths write into the adapter's single backing list, and each request callback
 * hides the loading dialog.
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

public class UnderPayOrderFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Set to the host activity in onCreateView; used to read the driver id, show toasts and build
	 * intents.
	 */
	private Context context;
	private PullToRefreshListView plistview;
	private ListView mListView;
	private MyOrderAdapter myOrderAdapter;
	private String TAG = "HistoryOrderFragment";
	/**
	 * Only bindData advances this recorder, so rows loaded through initData or onPullDownToRefresh
	 * leave its count unchanged.
	 */
	PageRecorder mPageRecorder = new PageRecorder();
	/**
	 * Passed unchanged as the order-type argument of every getMyOrderList call in this class.
	 */
	String type = "3";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// findView must run before initData, because initData sets the adapter on the mListView
		// that findView looks up.
		View v = inflater.inflate(R.layout.my_order, container, false);
		context = getActivity();
		findView(v);
		initData();
		return v;
	}

	private void findView(View v) {

		plistview = (PullToRefreshListView) v.findViewById(R.id.plistview);
		// The adapter goes on this inner ListView, not on the pull-to-refresh wrapper that holds
		// it.
		mListView = plistview.getRefreshableView();
		plistview.setOnItemClickListener(this);
		plistview.setOnRefreshListener(this);
		// Only the gesture that pulls from the top of the list is enabled.
		plistview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishes the host activity when a view with id btnLeft reports a click to this fragment.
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
		// Both the success and failure callbacks call hidDialog to close the dialog opened here.
		showDialog();
		new WuwuDriverHelper().getMyOrderList(
				SharedPrefUtil.getDriverId(context), type, 0,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						hidDialog();
						dismissRefreshImg();
						// The body is decoded with the platform default charset before fastjson
						// maps it onto MyOrderBean.
						String result = new String(responseBody);
						MyOrderBean myOrderBean = JSON.parseObject(result,
								MyOrderBean.class);
						// When the response is not ok, the list stays empty and the driver sees a
						// toast saying there are no orders waiting for payment.
						if (myOrderBean.ok()) {
							myOrderAdapter.add(myOrderBean.data);
							myOrderAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(context, "暂无待支付订单",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						hidDialog();
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The rows are cleared and the list is redrawn before the request starts, so the reply
		// fills an empty list from offset 0.
		myOrderAdapter.clear();
		myOrderAdapter.notifyDataSetChanged();
		new WuwuDriverHelper().getMyOrderList(
				SharedPrefUtil.getDriverId(context), type, 0,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						hidDialog();
						dismissRefreshImg();
						String result = new String(responseBody);
						MyOrderBean myOrderBean = JSON.parseObject(result,
								MyOrderBean.class);
						if (myOrderBean.ok()) {
							myOrderAdapter.add(myOrderBean.data);
							myOrderAdapter.notifyDataSetChanged();
						}
					}

					// The refresh indicator is stopped on failure as well, so the list does not
					// stay in its refreshing state.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						hidDialog();
						dismissRefreshImg();
					}
				});
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		onPullUp();
	}

	/**
	 * Posts a programmatic pull-down to the current thread's looper after 1000 ms; any exception
	 * from Tools.doPullDown is printed and swallowed.
	 */
	private void pullDownAuto() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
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
	 * The recorder is reset before nextFrom is read, so the request starts again from the first
	 * page.
	 */
	private void onPullDown() {
		cancelOldRequest();
		mPageRecorder.reset();
		getMyorderList(type, mPageRecorder.nextFrom());
	}

	private void onPullUp() {
		// Pending requests are cancelled first, so an earlier, slower reply cannot append rows
		// after this page.
		cancelOldRequest();
		getMyorderList(type, mPageRecorder.nextFrom());
	}

	private void cancelOldRequest() {
		// Cancels every request the shared client has tied to this activity, even ones started
		// elsewhere; true lets running requests be interrupted.
		WuwuDriverHelper.client.cancelRequests(getActivity(), true);
	}

	/**
	 * The null check covers a callback that arrives before findView has assigned the list.
	 */
	private void dismissRefreshImg() {
		if (plistview != null) {
			plistview.onRefreshComplete();
		}
	}

	/**
	 * When the recorder reports the first page, the old rows are dropped and the new page replaces
	 * them; otherwise the rows are appended, so a second page of 10 after a first page of 10
	 * leaves 20 rows. A null list throws at size().
	 */
	private void bindData(List<MyOrderBean.data> data) {
		if (mPageRecorder.isFirstPage()) {
			myOrderAdapter.clear();
		}
		mPageRecorder.inc(data.size());
		myOrderAdapter.add(data);
		myOrderAdapter.notifyDataSetChanged();
	}

	/**
	 * first is the starting offset sent to the server; the callback hands ok results to bindData.
	 */
	private void getMyorderList(String type, Integer first) {
		showDialog();
		new WuwuDriverHelper().getMyOrderList(
				SharedPrefUtil.getDriverId(context), type, first,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						hidDialog();
						dismissRefreshImg();
						String result = new String(responseBody);
						MyOrderBean myOrderBean = JSON.parseObject(result,
								MyOrderBean.class);
						// A response that is not ok leaves both the rows and the recorder as they
						// were.
						if (myOrderBean.ok()) {
							bindData(myOrderBean.data);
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
	 * Backs the list with one ArrayList that only grows through add and only empties through
	 * clear.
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
			// The refresh goes through the outer field myOrderAdapter, which is this same
			// instance, since initData creates the only adapter.
			myOrderAdapter.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {

			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyOrderBean.data orderbean = dataList.get(position);
			ViewHolder viewHolder;
			// A new row inflates the layout and caches its six TextViews in a tag; a recycled row
			// reads them back from the tag.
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

			// Only the exact string "1" marks a scheduled order; any other value, null included,
			// shows the real-time label.
			if ("1".equals(orderbean.is_subscribe)) {
				viewHolder.tvOrderType.setText("预约");
			} else {
				viewHolder.tvOrderType.setText("实时");
			}
			viewHolder.tvOrderSn.setText("订单号：" + orderbean.order_sn);
			// subscribe_time is read as epoch milliseconds; a null or non-numeric value makes
			// Long.parseLong throw NumberFormatException.
			String orderTime = DateUtil.millToDate(Long
					.parseLong(orderbean.subscribe_time));
			viewHolder.tvOrderTime.setText(orderTime);
			String sAddr = orderbean.start_address;
			String sName = orderbean.start_building;

			String eAddr = orderbean.end_address;
			String eName = orderbean.end_building;
			// The building name wins whenever it is non-empty, and the address is used only when
			// the name is empty. For example, address "A" with name "" shows "A", while address
			// "A" with name "B" shows "B".
			if (TextUtils.isEmpty(sAddr)) {
				viewHolder.tvStartAddr.setText(sName);
			} else if (TextUtils.isEmpty(sName)) {
				viewHolder.tvStartAddr.setText(sAddr);
			} else {
				viewHolder.tvStartAddr.setText(sName);
			}

			if (TextUtils.isEmpty(eAddr)) {
				viewHolder.tvEndAddr.setText(eName);
			} else if (TextUtils.isEmpty(eName)) {
				viewHolder.tvEndAddr.setText(eAddr);
			} else {
				viewHolder.tvEndAddr.setText(eName);
			}

			// A null status throws at equals, and a code outside these seven sets no text, so a
			// reused row keeps its previous label.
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
			private TextView tvOrderTime;
			private TextView tvOrderType;
			private TextView tvOrderstatus;
			private TextView tvStartAddr;
			private TextView tvEndAddr;
			private TextView tvOrderSn;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MyOrderBean.data order = (MyOrderBean.data) parent
				.getItemAtPosition(position);
		String orderstaus = order.order_status;
		// A tap on an order with status 1 does nothing.
		if (orderstaus.equals("1")) {

		} else if (orderstaus.equals("2")) {
			// Statuses 2 to 4 finish the host activity after starting the next screen, while 5, 6
			// and 99 leave it on the back stack.
			Intent intent = new Intent(context, PickActivity.class);
			intent.putExtra("order_id", order.order_id);
			startActivity(intent);
			getActivity().finish();
		} else if (orderstaus.equals("3")) {
			Intent intent = new Intent(context, ChargeActivity.class);
			// charge is true for status 3 and false for status 4; status 4 also passes car_model.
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
			Intent intent = new Intent(context, OrderDetailCancelActivity.class);
			intent.putExtra("order_id", order.order_id);
			intent.putExtra("car_model", order.car_model);
			startActivity(intent);
		}

	}

}
