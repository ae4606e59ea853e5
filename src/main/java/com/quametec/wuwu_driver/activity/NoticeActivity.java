/*
 * Lists announcements for the driver, loading a first page on create and more pages when the list
 * is pulled from its end. Rows are appended to data, which the adapter reads by reference, and
 * page advances only when a page actually brings rows. After each load, the unread state of the
 * loaded rows is saved to shared preferences as a single flag. Opening a notice starts
 * NoticeContentActivity for a result, and a RESULT_OK reply triggers a reload from page 1. Leaving
 * by Back or by the left button always returns RESULT_OK to the caller.
 */
package com.quametec.wuwu_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quametec.wuwu_driver.Constants;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.WuDriverApplication;
import com.quametec.wuwu_driver.bean.NoticeBean;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.DateUtil;
import com.quametec.wuwu_driver.util.SharedPrefUtil;
import com.quametec.wuwu_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NoticeActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = NoticeActivity.class.getSimpleName();
	private NoticeAdapter adapter;
	private PullToRefreshListView plistview;
	private TextView tvTitle;
	private Button btnLeft;
	private ListView lv;
	/**
	 * The next page to request; it starts at 1 and is increased only after a successful, non-empty
	 * page.
	 */
	private int page = 1;
	/**
	 * The adapter shares this list object, so changes here only appear on screen after
	 * notifyDataSetChanged.
	 */
	public List<NoticeBean.data> data = new ArrayList<NoticeBean.data>();
	/**
	 * Gets every row that is fetched, and is not cleared when the list reloads.
	 */
	public List<NoticeBean.data> allData = new ArrayList<NoticeBean.data>();
	private NoticeAdapter noticeAdapter;
	
	private Context context;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		context = this;
		// findView creates plistview and the adapter before setView and the first request use
		// them.
		findView();
		setView();
		
		getNoticeList();
		((WuDriverApplication)getApplicationContext()).addActivity(this);

	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		
	}



	/** 绑定视图 */
	private void findView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("公告");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_left);
		btnLeft.setOnClickListener(this);
		plistview = (PullToRefreshListView) findViewById(R.id.lvNotice);
		lv = plistview.getRefreshableView();
		// Only pulling up from the end of the list starts a refresh, which loads the next page.
		plistview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new NoticeAdapter(this, data);
		lv.setAdapter(adapter);

		plistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				addData();
			}
		});
	}
	
	/**
	 * Fetches the page stored in page; unlike getNoticeList, it also stops the pull animation in
	 * both callbacks.
	 */
	private void addData() {
		showDialog();
		new WuwuDriverHelper()
				.getNoticeList(SharedPrefUtil.getDriverId(context),"2",
						page, Constants.PAGE_SIZE, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								plistview.onRefreshComplete();
								hidDialog();
								String result = new String(responseBody);
								NoticeBean noticeBean = JSON.parseObject(result,
										NoticeBean.class);
								// Rows are appended and the page advances only when the status is
								// "1" and the page is non-empty; an empty page leaves page where
								// it was, so the next pull asks for it again.
								if (noticeBean.status.equals("1")&&noticeBean.data.size()>0) {
									page++;
									data.addAll(noticeBean.data);
									allData.addAll(noticeBean.data);
									adapter.notifyDataSetChanged();
								}
								// Runs even when nothing was added, which rewrites the unread flag
								// from the rows already loaded.
								ishaveingUnReadNotice(data);
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								plistview.onRefreshComplete();
								hidDialog();
							}
						});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			// RESULT_OK is returned on both exits, through the button here and through Back below.
			setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
	
	
	/**
	 * Initial and reload fetch; unlike addData, it shows the server message when the status is not
	 * "1" and does not stop the pull animation.
	 */
	private void getNoticeList() {
		showDialog();
		Log.i("info",""+SharedPrefUtil.getDriverId(context));
		Log.i("info",""+page);
		Log.i("info",""+Constants.PAGE_SIZE);
		new WuwuDriverHelper()
				.getNoticeList(SharedPrefUtil.getDriverId(context),"2",
						page, Constants.PAGE_SIZE, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
							
								hidDialog();
								String result = new String(responseBody);

								NoticeBean noticeBean = JSON.parseObject(result,
										NoticeBean.class);
								if (noticeBean.status.equals("1")) {
									if(noticeBean.data.size()>0){
										page++;
									data.addAll(noticeBean.data);
									allData.addAll(noticeBean.data);
									adapter.notifyDataSetChanged();
									}
								}else{
									Tools.toast(context, noticeBean.msg);
								}
								
								ishaveingUnReadNotice(data);
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								hidDialog();
							}
						});
	}
	
	

	private void setView() {
		plistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position is shifted down by one before indexing data.
				NoticeBean.data notice = NoticeActivity.this.data.get(position-1);
				// The request code 9530 must match the check in onActivityResult for the list to
				// reload.
				NoticeActivity.this.startActivityForResult(
						new Intent(NoticeActivity.this, NoticeContentActivity.class).putExtra("notice", notice), 9530);
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode == 9530 && resultCode == RESULT_OK){
			// Cleared before refetching page 1, so the reload does not duplicate rows already
			// shown; the list is told at once, so no old row stays to be tapped.
			this.data.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			getNoticeList();
		}
	}
	
	
	/**
	 * Sets the saved flag to true if any loaded notice equals READ_NO, and to false otherwise. For
	 * example, three rows with one unread store true, and an empty list stores false.
	 */
	private void ishaveingUnReadNotice(List<NoticeBean.data> noticeBeans){
		int flag=0;
		for(NoticeBean.data notice:noticeBeans){
			if(NoticeBean.READ_NO.equals(notice.is_read)){
				flag++;
			}
		}
		if(flag==0){
			SharedPrefUtil.setIfHaveNotice(context, false);
		}else{
			SharedPrefUtil.setIfHaveNotice(context, true);
		}
	}
	
	private class NoticeAdapter extends BaseAdapter {
		private List<NoticeBean.data> noticeBeans;
		private Context context;

		/**
		 * Keeps the caller's list instead of a copy, so the activity's changes to data show up
		 * here.
		 */
		public NoticeAdapter(Context context, List<NoticeBean.data> notices) {

			this.context = context;
			this.noticeBeans = notices;
		}

		@Override
		public int getCount() {
			return noticeBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return noticeBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			NoticeBean.data noticeBean = noticeBeans.get(position);

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(
						R.layout.notice_item, null);
				viewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tvTime);
				viewHolder.tvContent = (TextView) convertView
				.findViewById(R.id.tvContent);
				viewHolder.tvRead = (TextView) convertView.findViewById(R.id.tv_read);
				
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			
			String ordertime = noticeBean.create_time;
			// create_time must be a numeric string of milliseconds; otherwise drawing the row
			// throws NumberFormatException.
			long times = Long.parseLong(ordertime);
			viewHolder.tvTime.setText(DateUtil.millToDate(times));
			viewHolder.tvContent.setText(noticeBean.title);

			// The unread marker is set to shown or gone on every bind, so a recycled view never
			// keeps the marker from an earlier row.
			if(NoticeBean.READ_NO.equals(noticeBean.is_read)){
				viewHolder.tvRead.setVisibility(View.VISIBLE);
			}else{
				viewHolder.tvRead.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		class ViewHolder {
			private TextView tvTime;
			private TextView tvContent,tvRead;
		}
	}
	
}
