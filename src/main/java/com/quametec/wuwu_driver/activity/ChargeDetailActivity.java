/*
 * Static screen: onCreate inflates the pay layout, findView sets the title and back icon, and a
 * click on btnLeft ends the activity.
 */
package com.quametec.wuwu_driver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quametec.wuwu_driver.R;

/**
 * Shows the pay layout under the meter title. Only btnLeft is given this listener here; it closes
 * the screen.
 */
public class ChargeDetailActivity extends Activity implements View.OnClickListener{
	private TextView tvTitle;
	private Button btnLeft;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		findView();
	}
	private void findView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("计价器");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_left);
		btnLeft.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Dispatches by view id; only btnLeft leads to an action, returning to the previous
		// screen.
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnStart:
			break;
		case R.id.btnOver:
			
			
			break;
			
		}
	}
	
}
