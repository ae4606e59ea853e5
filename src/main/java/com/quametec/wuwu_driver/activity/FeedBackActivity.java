/*
 * Collects a free-text suggestion and submits it with the stored driver id. onClick rejects blank
 * input before loadFeedBack sends anything. A successful reply closes the screen and hides the
 * keyboard, and the server's msg is shown either way.
 */
package com.quametec.wuwu_driver.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.WuDriverApplication;
import com.quametec.wuwu_driver.bean.CommonBean;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private Button btnLeft, btnSubmit;
	private TextView tvTitle;

	private EditText et_feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		fillView();
		
		((WuDriverApplication) getApplicationContext()).addActivity(this);
	}

	private void fillView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("建议与反馈");

		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);

		et_feedback = (EditText) findViewById(R.id.et_feedback);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnSubmit:
			String content = et_feedback.getText().toString().trim();
			// Trimming first means text made only of spaces counts as empty and is never sent.
			if (TextUtils.isEmpty(content)) {
				Tools.toast(this, "内容不能为空");
				break;
			}
			loadFeedBack(content);
			break;
		}

	}

	private void loadFeedBack(String content) {
		// The driver id is read from the "sp_name" preferences under "driver_id". The two fixed
		// strings are passed through unchanged.
		new WuwuDriverHelper().getFeedback(getStringFromSP("sp_name",
				"driver_id"), "2", "1", content,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						CommonBean commonBean = JSON.parseObject(result,
								CommonBean.class);
						if (commonBean.ok()) {
							FeedBackActivity.this.finish();
							// finish() only schedules closing, so the input field's window token
							// can still be used here to hide the keyboard.
							InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							hideSoftInput(et_feedback.getWindowToken(), im);
						}
						// Shown whether or not the reply was ok, so an unsuccessful submission
						// still displays the server's msg.
						Tools.toast(FeedBackActivity.this, commonBean.msg);
					}

					// The failure callback does nothing, so the screen stays open with the text
					// intact and no message appears.
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}
				});
	}
}
