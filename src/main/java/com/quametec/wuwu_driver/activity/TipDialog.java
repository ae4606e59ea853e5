/*
 * Shows a fixed list of five car types and returns the tapped label in the "Tip" extra with
 * RESULT_OK, then closes. The adapter reads carTypes from the enclosing activity directly, so
 * changing that array changes both the rows and the returned values.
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

public class TipDialog extends BaseActivity{

	private CarTypeListAdapter carTypeListAdapter;
	private ListView listView;
	
	/**
	 * Array order is row order; the label at each index is what gets returned for that row.
	 */
	String[] carTypes = { "便车", "出租车",  "VIP专车 经济型",  "VIP专车 商务型", "VIP专车 豪华型"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_list);
		listView = (ListView) findViewById(R.id.listview);
		
		
		carTypeListAdapter = new CarTypeListAdapter(this);
		listView.setAdapter(carTypeListAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem returns the String at that index of carTypes, so this cast always holds.
				String carType = (String) carTypeListAdapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("Tip", carType);
				// The result has to be set before finish so the caller receives the label.
				setResult(RESULT_OK, intent);// 注意 处理完毕后在finish
				TipDialog.this.finish();
			}
		});
	}
	
	public class CarTypeListAdapter extends BaseAdapter {

		Context context;

		public CarTypeListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows reuse their ViewHolder from the tag, so the lookup runs only on first
			// inflation.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.tip_item, null);
				viewHolder.tvNum = ((TextView) convertView.findViewById(R.id.tvNumber));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// position runs from 0 to 4 here because getCount returns carTypes.length.
			viewHolder.tvNum.setText(carTypes[position]);
			return convertView;
		}

		@Override
		public int getCount() {
			return carTypes.length;
		}

		@Override
		public Object getItem(int position) {
			return carTypes[position];
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the index into carTypes.
			return position;
		}

		class ViewHolder {
			private TextView tvNum;
			private TextView tvPoint;
		}
	}
}
