/*
 * Shows the driver's order list, requested with type "2", in a pull-to-refresh list that loads one
 * page per request. onCreateView wires the list and adapter, then schedules an automatic pull-down
 * one second later. A pull-down resets the PageRecorder and asks for the first offset, while a
 * pull-up continues from the recorded offset. Each pull first cancels the shared HTTP client's
 * requests for this activity. The JSON reply is parsed with fastjson and handed to bindData, and
 * tapping a row opens a screen chosen by that order's status.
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

public class HistoryOrderFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{
	private String TAG = "HistoryOrderFragment";
	private PullToRefreshListView plistview;
	private ListView mListView;
	private MyOrderAdapter myOrderAdapter;
	private Context context;
	/**
	 * Paging state shared by both pull directions: reset on pull-down, then advanced by the number
	 * of rows each reply delivers, and asked for the offset of the next request.
	 */
	PageRecorder mPageRecorder = new PageRecorder();
	/**
	 * Sent unchanged with every list request made by this fragment.
	 */
	String type = "2";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_order, container, false);
		context = getActivity();
		// findView must run before initData, because initData sets the adapter on mListView, which
		// findView obtains.
		findView(v);
		initData();
		pullDownAuto();
		return v;
	}
	
	private void findView(View v){
		plistview = (PullToRefreshListView)v.findViewById(R.id.plistview);
		// The pull-to-refresh widget wraps a plain ListView, and the adapter is attached to that
		// inner view.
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
	
	private void initData(){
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
	
	private void pullDownAuto(){
		// 延迟一秒后自动下拉刷新
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The Handler is created on the UI thread, so the runnable runs there. Any
						// exception from doPullDown is printed and dropped, so the screen stays up
						// with an empty list instead of crashing.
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
        // Resetting before nextFrom makes the request start at the first page, and makes bindData
        // see isFirstPage and clear the old rows when the reply arrives.
        mPageRecorder.reset();
        getMyorderList(type,mPageRecorder.nextFrom());
    }

    private void onPullUp() {
        cancelOldRequest();
        // The recorder is left as it is, so the request continues after the rows already shown.
        getMyorderList(type,mPageRecorder.nextFrom());
    }
    
    private void cancelOldRequest() {
    	// The second argument lets requests already running be interrupted, so a late reply from
    	// an earlier pull cannot bind rows after the new pull.
    	WuwuDriverHelper.client.cancelRequests(getActivity(), true);
    }
    
    private void dismissRefreshImg() {
    	if(plistview != null){
    		plistview.onRefreshComplete();
		}
    }
    
    private void bindData(List<MyOrderBean.data> data) {
        // The first-page check runs before inc records this page. For example, after a reset, 10
        // incoming rows replace the list, and the recorder then counts those 10 for the next
        // pull-up.
        if (mPageRecorder.isFirstPage())
        	myOrderAdapter.clear();
        mPageRecorder.inc(data.size());
        myOrderAdapter.add(data);
        myOrderAdapter.notifyDataSetChanged();
    }
    
    
    /**
     * 获取订单列表
     */
    private void getMyorderList(String type,Integer first) {
    	// Both callbacks hide this dialog and stop the refresh spinner, so neither is left showing
    	// whatever the outcome.
    	showDialog();
        WuwuDriverHelper wuwuDriverHelper = new WuwuDriverHelper();
        wuwuDriverHelper.getMyOrderList(SharedPrefUtil.getDriverId(context),type, first,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hidDialog();
				dismissRefreshImg();
				// The body is decoded with the platform default charset before JSON parsing.
				String result = new String(responseBody);
				MyOrderBean myOrderBean = JSON.parseObject(result, MyOrderBean.class);
				// When the reply is not ok, nothing is bound, and the rows already shown stay as
				// they were.
				if(myOrderBean.ok()){
					bindData(myOrderBean.data);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				hidDialog();
				dismissRefreshImg();
			}
		});
    }
    
    /**
     * Holds the rows in arrival order across pages. The list position doubles as the item id.
     */
    private class MyOrderAdapter extends BaseAdapter{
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
		public void clear(){
			dataList.clear();
		}
		
		public void add(List<MyOrderBean.data> more){
			dataList.addAll(more);
			// Notifies through the fragment's field, which refers to this same instance once
			// initData has run.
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
			final MyOrderBean.data orderbean = dataList.get(position);
			
			final ViewHolder viewHolder;
			// A new row view is inflated only when none is offered for reuse. Its TextViews are
			// cached in a ViewHolder kept as the view's tag, so recycled rows skip findViewById.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.my_order_item1, null);
				
				viewHolder.tvOrderTime = (TextView) convertView.findViewById(R.id.tvOrderTime);
				viewHolder.tvOrderstatus = (TextView) convertView.findViewById(R.id.tvOrderStatus);
				viewHolder.tvStartAddr = (TextView) convertView.findViewById(R.id.tvStartAddr);
				viewHolder.tvEndAddr = (TextView) convertView.findViewById(R.id.tvEndAddr);
				viewHolder.tvOrderType = (TextView) convertView.findViewById(R.id.tvOrderType);
				viewHolder.tvOrderSn = (TextView) convertView.findViewById(R.id.tvOrderSn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// Only the value "1" gets the reservation label; any other value, null included, gets
			// the real-time label.
			if("1".equals(orderbean.is_subscribe)){
				viewHolder.tvOrderType.setText("预约");
			}else{
				viewHolder.tvOrderType.setText("实时");
			}
			viewHolder.tvOrderSn.setText("订单号："+orderbean.order_sn);
			// subscribe_time is read as epoch milliseconds. A non-numeric or null value throws
			// here while the row is drawn.
			String orderTime = DateUtil.millToDate(Long.parseLong(orderbean.subscribe_time));
			viewHolder.tvOrderTime.setText(orderTime);
			String sAddr = orderbean.start_address;
			String sName = orderbean.start_building;
			String eAddr = orderbean.end_address;
			String eName = orderbean.end_building;
			// The building name is preferred. The address is used only when the name is empty;
			// when the address is empty, the name is shown even if it is empty too. The end
			// address below follows the same rule.
			if(TextUtils.isEmpty(sAddr)){
				viewHolder.tvStartAddr.setText(sName);
			}else if(TextUtils.isEmpty(sName)){
				viewHolder.tvStartAddr.setText(sAddr);
			}else{
				viewHolder.tvStartAddr.setText(sName);
			}
			
			if(TextUtils.isEmpty(eAddr)){
				viewHolder.tvEndAddr.setText(eName);
			}else if(TextUtils.isEmpty(eName)){
				viewHolder.tvEndAddr.setText(eAddr);
			}else{
				viewHolder.tvEndAddr.setText(eName);
			}

			// Seven status codes map to labels. A code outside them sets no text on this row.
			String orderstaus = orderbean.order_status;
			if(orderstaus.equals("1")){
				viewHolder.tvOrderstatus.setText("待接单");
			}else if(orderstaus.equals("2")){
				viewHolder.tvOrderstatus.setText("已接单");
			}else if(orderstaus.equals("3")){
				viewHolder.tvOrderstatus.setText("已到达");
			}else if(orderstaus.equals("4")){
				viewHolder.tvOrderstatus.setText("执行中");
			}else if(orderstaus.equals("5")){
				viewHolder.tvOrderstatus.setText("待支付");
			}else if(orderstaus.equals("6")){
				viewHolder.tvOrderstatus.setText("已完成");
			}else if(orderstaus.equals("99")){
				viewHolder.tvOrderstatus.setText("已取消");
			}
			
			return convertView;
		}
		
		class ViewHolder {
			private TextView tvOrderTime;
			private TextView tvOrderstatus;
			private TextView tvStartAddr;
			private TextView tvEndAddr;
			private TextView tvOrderType;
			private TextView tvOrderSn;
		}
    	
    }


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's bean is taken from the adapter through the parent view, and its status picks
		// the destination.
		MyOrderBean.data order = (MyOrderBean.data) parent.getItemAtPosition(position);
		String orderstaus = order.order_status;
		if(orderstaus.equals("1")){
			// 待接单的订单不做跳转
		}else if(orderstaus.equals("2")){
			// Status 2 opens the pick screen with only the order id, and closes the host activity.
			Intent intent = new Intent(context, PickActivity.class);
			intent.putExtra("order_id", order.order_id);
			startActivity(intent);
			getActivity().finish();
		}else if(orderstaus.equals("3")){
			// Statuses 3 and 4 both open the charge screen and differ in the charge flag (true or
			// false); 4 also passes the car model. Both close the host activity.
			Intent intent = new Intent(context, ChargeActivity.class);
			intent.putExtra("charge", true);
			intent.putExtra("order_id", order.order_id);
			intent.putExtra("tel", order.user_mobile);
			startActivity(intent);
			getActivity().finish();
		}else if(orderstaus.equals("4")){
			Intent intent = new Intent(context, ChargeActivity.class);
			intent.putExtra("charge", false);
			intent.putExtra("car_model", order.car_model);
			intent.putExtra("order_id", order.order_id);
			intent.putExtra("tel", order.user_mobile);
			startActivity(intent);
			getActivity().finish();
		}else if(orderstaus.equals("5")){
			// Statuses 5, 6 and 99 open detail screens without finishing the host, so Back returns
			// to this list.
			Intent intent = new Intent(context, OrderDetailActivity.class);
			intent.putExtra("order_id", order.order_id);
			intent.putExtra("charge", false);
			intent.putExtra("car_model", order.car_model);
			intent.putExtra("tel", order.user_mobile);
			startActivity(intent);
		}else if(orderstaus.equals("6")){
			Intent intent = new Intent(context, OrderDetailActivity.class);
			intent.putExtra("order_id", order.order_id);
			intent.putExtra("car_model", order.car_model);
			startActivity(intent);
		}else if(orderstaus.equals("99")){
			Intent intent = new Intent(context, OrderDetailCancelActivity.class);
			intent.putExtra("order_id", order.order_id);
			intent.putExtra("car_model", order.car_model);
			startActivity(intent);
		}
	}
}
