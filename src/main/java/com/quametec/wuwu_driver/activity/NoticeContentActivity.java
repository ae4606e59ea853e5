package com.quametec.wuwu_driver.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.bean.NoticeBean;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.DateUtil;
import com.quametec.wuwu_driver.util.SharedPrefUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * One notice, passed as extra "notice" (a NoticeBean.data). The list row is shown at once, then
 * the notice is loaded from the server, which marks it read for this driver. The screen always
 * returns RESULT_OK, so NoticeActivity reloads its list and read flags.
 */
public class NoticeContentActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTitle, tv_title, tvTime, tv_content;
	private Button btnLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_content);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("公告详情");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tv_content = (TextView) findViewById(R.id.tv_content);

		setResult(RESULT_OK);

		NoticeBean.data notice = (NoticeBean.data) getIntent().getSerializableExtra("notice");
		if (notice != null) {
			showNotice(notice.title, notice.create_time, notice.content);
			getNoticeContent(notice.news_id);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		}
	}

	/**
	 * create_time is epoch milliseconds as text; an empty one leaves the time blank.
	 */
	private void showNotice(String title, String createTime, String content) {
		tv_title.setText(title);
		tvTime.setText(TextUtils.isEmpty(createTime) ? "" : DateUtil.millToDate(Long.parseLong(createTime)));
		tv_content.setText(content);
	}

	/**
	 * 获取公告详情. user_type "2" is the driver, as in NoticeActivity's list.
	 */
	private void getNoticeContent(String news_id) {
		showDialog();
		new WuwuDriverHelper().getNoticeContent(SharedPrefUtil.getDriverId(this), "2",
				news_id, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						hidDialog();
						try {
							JSONObject result = JSON.parseObject(new String(responseBody));
							JSONObject data = result.getJSONObject("data");
							if ("1".equals(result.getString("status")) && data != null) {
								showNotice(data.getString("title"), data.getString("create_time"),
										data.getString("content"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						hidDialog();
					}
				});
	}
}
