/*
 * Lets the user pick a bank from the banks array and hands the choice back to the screen that
 * started this one for a result. BankListAdapter draws each array entry as one row of the listview
 * in R.layout.tip_list. The click listener maps the tapped row back to the same array, so the row
 * position, the array index and the returned id always stay in step.
 */
package com.quametec.wuwu_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quametec.wuwu_driver.R;

/**
 * Fixed list of banks. Tapping one returns its id under "bankId" and its name under "bankname"
 * with RESULT_OK.
 */
public class BankDialog extends BaseActivity {

	private BankListAdapter bankListAdapter;
	private ListView listView;

	/**
	 * A bank's id is its place in this list counted from 1, so the order must not change once
	 * drivers have registered with it.
	 */
	String[] banks = { "中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行",
			"招商银行", "中国邮政储蓄银行", "中信银行", "中国光大银行", "中国民生银行", "兴业银行",
			"浦发银行", "华夏银行", "平安银行", "广发银行" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_list);
		listView = (ListView) findViewById(R.id.listview);

		bankListAdapter = new BankListAdapter(this);
		listView.setAdapter(bankListAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Position 0 gives id "1"; for example, tapping 招商银行 at position 5 returns "6".
				intent.putExtra("bankId", String.valueOf(position + 1));
				intent.putExtra("bankname", banks[position]);
				// Without this, the calling screen receives RESULT_CANCELED and no data when this
				// screen finishes.
				setResult(RESULT_OK, intent);// 注意 处理完毕后在finish
				BankDialog.this.finish();
			}
		});
	}

	public class BankListAdapter extends BaseAdapter {

		Context context;

		public BankListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tvName;
			// A recycled row keeps its TextView in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.tip_item, null);
				tvName = (TextView) convertView.findViewById(R.id.tvNumber);
				convertView.setTag(tvName);
			} else {
				tvName = (TextView) convertView.getTag();
			}
			tvName.setText(banks[position]);
			return convertView;
		}

		@Override
		public int getCount() {
			return banks.length;
		}

		@Override
		public Object getItem(int position) {
			return banks[position];
		}

		@Override
		public long getItemId(int position) {
			// The row id is the 0-based position, which is one less than the bankId returned on a
			// tap.
			return position;
		}
	}
}
