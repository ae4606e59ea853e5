/*
 * Shows the driver's account: a balance label, a list of account entries, and links to top-up,
 * withdrawal, a withdrawal list and logout. onCreate binds the views and requests the entry list
 * with arguments 0 and Constants.PAGE_SIZE. Each onResume separately requests the balance alone.
 * Both replies write the balance label and the "money_string" preference, so whichever arrives
 * last wins. Only the balance reply sets the money field that the top-up and withdrawal screens
 * receive as their "money" extra.
 */
package com.quametec.wuwu_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.wuwu_driver.Constants;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.WuDriverApplication;
import com.quametec.wuwu_driver.bean.AccountBean;
import com.quametec.wuwu_driver.bean.CommonBean;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.DateUtil;
import com.quametec.wuwu_driver.util.SharedPrefUtil;
import com.quametec.wuwu_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

/**
 * 我的账户
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener
{
	private TextView tvTitle , tvAccount , tvMoney;
	private Button btnLeft , btnLoginOut;
	private Context context;
	private ListView lvMyAccount; 					//账户列表
	private MyAccountAdapter myAccountAdapter;
	private String TAG = MyAccountActivity.class.getSimpleName();
	private TextView tvChargeMoney , tvCashMoney;
	/**
	 * Balance text from the last ok getSelectAccount reply. It stays null until that reply arrives
	 * and is passed as-is to the top-up and withdrawal screens.
	 */
	private String money;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account) ;
		context = this;
		findView();
		// The entry list loads once per creation. The balance refresh is left to onResume, which
		// also runs on returning from the top-up or withdrawal screens.
		getMyAccount();
		
		WuDriverApplication application = (WuDriverApplication) this.getApplicationContext();
	    application.addActivity(this);  // 加入Activity队列
	}

	private void findView()
	{
		tvTitle = (TextView) findViewById(R.id.tvTitle) ;
		tvTitle.setText("我的账户") ;
		btnLeft = (Button) findViewById(R.id.btnLeft) ;
		btnLeft.setBackgroundResource(R.drawable.ic_left) ;
		btnLeft.setOnClickListener(this);
		btnLoginOut = (Button)findViewById(R.id.btnLoginOut) ;
		btnLoginOut.setOnClickListener(this);
		tvMoney = (TextView) findViewById(R.id.tvMoney) ;
		lvMyAccount = (ListView) findViewById(R.id.lvAccount) ;
		tvChargeMoney = (TextView) findViewById(R.id.tvChargeMoney) ;
		tvChargeMoney.setOnClickListener(this);
		tvAccount = (TextView) findViewById(R.id.tvAccount) ;
		tvCashMoney = (TextView) findViewById(R.id.tvCashMoney) ;
		tvCashMoney.setOnClickListener(this);
		Button btnR = (Button)findViewById(R.id.btnRight);
		btnR.setText("提现列表");
		btnR.setOnClickListener(this);
	}

    @Override
    protected void onResume()
    {
    	super.onResume();
    	// Runs on every return to this screen, so the balance is fetched again after each visit
    	// elsewhere.
    	getSelectAccount();
    }

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			Intent intent = new Intent(this, CashListActivity.class);
			startActivity(intent);
			break;
		case R.id.tvChargeMoney: //充值
			// Passes the money field, which is still null if no balance reply has succeeded yet.
			Intent chargeIntent = new Intent(this, ChargeMoneyActivity.class)
				.putExtra("money",money);
		    startActivity(chargeIntent);
			break ;
		case R.id.tvCashMoney: //提现
			Intent cashIntent = new Intent(this, CashMoneyActivity.class)
				.putExtra("money",money);
		    startActivity(cashIntent);
			break ;
		case R.id.btnLoginOut: //退出
			getLoginOut();
			break ;
		default:
			break;
		}
	}

	/**
	 * 获取账户明细
	 */
	private void getMyAccount()
	{
		// Both callbacks hide the dialog, so any reply dismisses it, including one that is not ok.
		showDialog();
		new WuwuDriverHelper().getMyAccountList(SharedPrefUtil.getDriverId(context), 0, Constants.PAGE_SIZE, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode , Header[] headers , byte[] responseBody)
			{
				hidDialog();
				// The body is decoded with the platform default charset before fastjson maps it
				// onto AccountBean.
				String result = new String(responseBody);
				AccountBean accountBean = JSON.parseObject(result, AccountBean.class);
				if (accountBean.ok())
				{
					 // This local shadows the money field. The list reply updates the label and
					 // the preference, but not the value handed to the top-up and withdrawal
					 // screens.
					 String money = accountBean.money;
					 tvAccount.setText("￥ " + money);
					 saveStringToSp("sp_name", "money_string", money);
					 // A new adapter over the reply's entries replaces any earlier one. A reply
					 // that is not ok leaves both the list and the label as they were.
					 myAccountAdapter = new MyAccountAdapter(context, accountBean.data);
					 lvMyAccount.setAdapter(myAccountAdapter);
				}
			}
			
			@Override
			public void onFailure(int statusCode , Header[] headers , byte[] responseBody , Throwable error)
			{
				hidDialog();
			}
		});
	}
	
	/**
	 * 退出登录
	 */
	private void getLoginOut()
	{
		new WuwuDriverHelper().getLogout(SharedPrefUtil.getDriverId(context), new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody)
			{
				String result = new String(responseBody);
				Log.i(TAG, result);
				CommonBean commonBean = JSON.parseObject(result, CommonBean.class);
				
				if (commonBean.ok())
				{
					Tools.toast(context, commonBean.msg);
					// Stored user data, phone and password are cleared only after the server
					// accepts the logout. A refused or failed request leaves everything in place;
					// only a failed one is told.
					SharedPrefUtil.clearUserBean(context);
					SharedPrefUtil.setTel(context, "");
					SharedPrefUtil.setPwd(context, "");
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					// Finishing after starting LoginActivity takes this screen off the back stack,
					// so Back from the login screen does not return here.
					MyAccountActivity.this.finish();
				}
			}			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3)
			{
				Tools.toastFailure(context);
			}
		});
	}
	
	/**
	 * 查询账户金额
	 */
	private void getSelectAccount()
	{
		// Requests only the balance. Unlike getMyAccount it shows no dialog, and a failure changes
		// nothing on screen.
		new WuwuDriverHelper().getDriverMoney(SharedPrefUtil.getDriverId(context), new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody)
			{
				String result = new String(responseBody);
				Log.i(TAG, result);
				CommonBean commonBean = JSON.parseObject(result, CommonBean.class);
				if (commonBean.ok())
				{
					money = commonBean.money;
					saveStringToSp("sp_name", "money_string", money);
					// An empty or null balance shows a bare "0" with no currency prefix. For
					// example, "35.00" shows as "￥ 35.00".
					if(!TextUtils.isEmpty(money)){
						tvAccount.setText("￥ " + money);
					}else{
						tvAccount.setText("0");
					}
				}
			}		
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3)
			{
			}
		});
	}
	
	/**
	 * 我的账户 :适配器
	 */
	private class MyAccountAdapter extends BaseAdapter
	{
		/**
		 * Keeps the reply's list by reference, so clear and add change that same list.
		 */
		private Context context;
		private List<AccountBean.Accountdata> dataList;
		
		// 提供给activity的构造函数
		public MyAccountAdapter(Context context, List<AccountBean.Accountdata> dataList)
		{
			this.context = context;
			this.dataList = dataList;
		}

		public int getCount()
		{
			return dataList.size();
		}
		
	    public void clear()
	    {
	    	// Does not notify the list view, so a caller must follow it with add or
	    	// notifyDataSetChanged.
	    	dataList.clear() ;
	    }
	    
	    public void add(List<AccountBean.Accountdata> more)
	    {
	    	dataList.addAll(more) ;
	    	// Notifies through the activity's myAccountAdapter field. That field is this instance
	    	// only when getMyAccount created it.
	    	myAccountAdapter.notifyDataSetChanged();
	    }

		public Object getItem(int position)
		{
			return dataList.get(position);
		}

		public long getItemId(int position)
		{
			// Ids are positions, so an entry's id shifts when earlier entries are inserted or
			// removed.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			AccountBean.Accountdata entry = dataList.get(position);
			
			// A fresh row inflates its layout and caches its three text views in a holder stored
			// as the tag. A recycled row skips the lookups and reads that holder back.
			if (convertView == null)
			{
				viewHolder = new ViewHolder() ;
				convertView = LayoutInflater.from(context).inflate(R.layout.mycount_item, null) ;
				viewHolder.tvOrderTime = (TextView)convertView.findViewById(R.id.tvTime) ;
				viewHolder.tvReson = (TextView)convertView.findViewById(R.id.tvReson) ;
				viewHolder.tvMoney = (TextView)convertView.findViewById(R.id.tvMoney) ;
				convertView.setTag(viewHolder);
				
			}
			else
			{
				viewHolder = (ViewHolder)convertView.getTag() ;
			}
			// create_time must be a numeric millisecond string. A null or non-numeric value makes
			// parseLong throw while the row is drawn.
			String time = DateUtil.millToDate(Long.parseLong(entry.create_time));
			viewHolder.tvOrderTime.setText(time);
			viewHolder.tvReson.setText(entry.remark);
			// Type "2" shows as a debit and every other type as a credit. For example, with price
			// "30", type "2" gives "-30" and type "1" gives "+30". account_type must not be null
			// here.
			if(entry.account_type.equals("1")){
				viewHolder.tvMoney.setText("+"+entry.account_price);
			}else if(entry.account_type.equals("2")){
				viewHolder.tvMoney.setText("-"+entry.account_price);
			}else{
				viewHolder.tvMoney.setText("+"+entry.account_price);
			}
			return convertView;
		}

		class ViewHolder
		{
			private TextView tvOrderTime;
			private TextView tvReson;
			private TextView tvMoney;
			
		}
	}
}
