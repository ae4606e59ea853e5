/*
 * Shows the driver's profile summary and the evaluations left for them. findView fills the ID
 * card, plate number and overall rating from the "sp_name" preferences. onCreate then requests up
 * to 20 evaluations, starting at 0, for the stored driver_id. An ok reply fills CommentAdapter and
 * picks the heading text by whether the list is empty. Any other reply shows the server's message
 * instead.
 */
package com.quametec.wuwu_driver.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.bean.CommentBean;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.DateUtil;
import com.quametec.wuwu_driver.util.StringUtil;
import com.quametec.wuwu_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

/**
 * 我的评价
 */
public class MyCommentActivity extends BaseActivity implements View.OnClickListener
{
	private TextView tvTitle , tvStartAddr , tvEndAddr;
	private TextView tvAppTime , tvOverTime , tvDis , tvContxt;
	private Button btnLeft , btnPay;
	private Context context;
	private ImageView ivImage , ivCode;
	private RadioButton rbPay , rbXian;
	private RadioGroup rgoup;
	
	private RatingBar ratingBar;
	private TextView tvCardNum, tvIdCard, tvTotalFee, tvUserTel;
	
	private ListView lvComment;
	private CommentAdapter commentAdapter;
	private String totalprice,startprice,minprice,nightprice,kimprice;
	private String order_id;		//订单Id
	private String TAG = "MyCommentActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_comment) ;
		context = this;
		order_id = getIntent().getStringExtra("order_id");
		findView();
		getEvaluateList();
	}
	

	private void findView()
	{
		tvTitle = (TextView) findViewById(R.id.tvTitle) ;
		tvTitle.setText("我的评价") ;
		btnLeft = (Button) findViewById(R.id.btnLeft) ;
		btnLeft.setBackgroundResource(R.drawable.ic_left); // 图片id
		btnLeft.setVisibility(View.VISIBLE);// 显示不显示
		btnLeft.setOnClickListener(this); // 监听对象

		lvComment = (ListView)findViewById(R.id.lvComment);
		tvContxt = (TextView)findViewById(R.id.tvContxt);
		tvCardNum = (TextView)findViewById(R.id.tvCardNum);
		tvIdCard = (TextView)findViewById(R.id.tvIdCard);
		ratingBar = (RatingBar)findViewById(R.id.ratingbar);
		
		String card = getStringFromSP("sp_name", "idcard");
		String idcard = StringUtil.CardConvert(card);
		tvIdCard.setText(idcard);
		tvCardNum.setText(getStringFromSP("sp_name", "plate_number"));
		// The stored "ratingbar" preference must hold a number. Float.valueOf throws on null or
		// non-numeric text, which would abort onCreate.
		ratingBar.setRating(Float.valueOf(getStringFromSP("sp_name", "ratingbar")));
		ratingBar.setFocusable(false);
        // Indicator mode makes the bar display-only, so touches cannot change the shown rating.
        ratingBar.setIsIndicator(true);
		
		ivImage = (ImageView)findViewById(R.id.ivImage);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnLeft:
			finish() ;
			break ;
		default:
			break;
		}
	}
	
	private void getEvaluateList()
	{
		showDialog();
		// Reads the driver id straight from preferences and asks for a fixed page of 20 items
		// starting at 0.
		new WuwuDriverHelper().getDriverEvaluateList(getStringFromSP("sp_name", "driver_id"), 0, 20, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody)
			{
				hidDialog();
				
				String result = new String(responseBody);
				Log.i(TAG, "getEvaluateList:"+result);
				CommentBean commentBean = JSON.parseObject(result, CommentBean.class);
				
				if (commentBean.ok())
				{
					// The adapter is set even for an empty list, so the reply always replaces
					// whatever list was shown before.
					commentAdapter = new CommentAdapter(context, commentBean.data);
					lvComment.setAdapter(commentAdapter);
					
					// data must be non-null here. An empty list selects the first heading text;
					// otherwise the list heading is shown.
					if(commentBean.data.size()==0){
						tvContxt.setText("用户尚未评价");
					}else{
						tvContxt.setText("评价列表");
					}

				}else{
					// A reply that is not ok shows the server's msg and leaves the current list in
					// place.
					Tools.toast(context, commentBean.msg);
				}
			}			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3)
			{
				// A failed request only closes the dialog; the driver sees no message.
				hidDialog();
			}
		});
	}
	
	/**
	 * 我的评价:适配器
	 */
	private class CommentAdapter extends BaseAdapter
	{
		private Context context;
		/**
		 * Holds the reply's list by reference, and positions index straight into it.
		 */
		private List<CommentBean.CommentData> commentList;
		
		public CommentAdapter(Context context, List<CommentBean.CommentData> commentList)
		{
			this.context = context;
			this.commentList = commentList;
		}

		@Override
		public int getCount()
		{
			return commentList.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			CommentBean.CommentData data = commentList.get(position);
			// A fresh row inflates comment_item and caches its four views in the tag's holder. A
			// recycled row reuses that holder.
			if (convertView == null)
			{
				viewHolder = new ViewHolder() ;
				convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, null) ;
				viewHolder.ratingBar = (RatingBar)convertView.findViewById(R.id.ratingbar) ;
				viewHolder.tvTel = (TextView)convertView.findViewById(R.id.tvTel) ;
				viewHolder.tvContent = (TextView)convertView.findViewById(R.id.tvContent) ;
				viewHolder.tvTime = (TextView)convertView.findViewById(R.id.tvTime) ;
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)convertView.getTag() ;
			}

			// With no star value the bar shows no stars.
			if(!TextUtils.isEmpty(data.star)){
				// star must be numeric text, or Float.valueOf throws. The focus and indicator
				// settings are applied only in this branch.
				viewHolder.ratingBar.setRating(Float.valueOf(data.star));
				viewHolder.ratingBar.setFocusable(false);
				viewHolder.ratingBar.setIsIndicator(true);
			}else{
				viewHolder.ratingBar.setRating(0);
			}
			
			String ordertime = data.create_time;
			// create_time must be a numeric millisecond string, or parseLong throws while the row
			// is drawn.
			long times = Long.parseLong(ordertime);
			viewHolder.tvTime.setText(DateUtil.millToDate(times));
			viewHolder.tvContent.setText(data.content);
			
			String tel = data.mobile;
			// Only 11-character numbers are masked. Characters 0–2 and 7–10 stay and characters
			// 3–6 become four stars, so "12345678901" shows as "123****8901". Any other length is
			// shown unchanged, and a null mobile throws on length().
			if(tel.length() == 11){
				String prefix = tel.substring(0, 3);
				String suffix = tel.substring(7, 11);
				String masked = prefix + "****" + suffix;		//中间四位用*替代
				viewHolder.tvTel.setText(masked);
			}else{
				viewHolder.tvTel.setText(data.mobile);
			}
			return convertView;
		}

		class ViewHolder
		{
			private RatingBar ratingBar;
			private TextView tvTel;
			private TextView tvContent;
			private TextView tvTime;
		}
	}
}
