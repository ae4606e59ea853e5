/*
 * Shows a page in a WebView with the title from the "title" extra. The "type" extra picks the
 * content: "1" renders the version_info string as styled HTML, and "2" loads a bundled asset page.
 * The activity registers itself with the application, and the left button finishes it.
 */
package com.quametec.wuwu_driver.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.WuDriverApplication;

public class UsDetailActivity extends BaseActivity implements View.OnClickListener {
	private Button btnLeft;
	private TextView tvTitle;
	private TextView tv_title;
	WebView wvContent;
	private Button btnSubmit;
	private String type;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.us_detail);
		// Both extras are read before findView, which uses them; a missing type makes type.equals
		// throw NullPointerException.
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");
		findView();
		((WuDriverApplication) getApplicationContext()).addActivity(this);
	}

	private void findView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_left);
		btnLeft.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		wvContent = (WebView) findViewById(R.id.tvContent);
		String content = getString(R.string.version_info);
		if (type.equals("1")) {
			// The string is wrapped in an inline style for black text on a white background and
			// loaded with no base URL. A type other than "1" or "2" leaves the WebView empty.
			wvContent.loadDataWithBaseURL(null,
					"<style type=\"text/css\">body{color:black;background:#ffffff;}</style><body>"
							+ content + "</body>", "text/html", "utf-8", null);
			wvContent.getSettings().setBuiltInZoomControls(true);
			wvContent.getSettings().setSupportZoom(false);
		} else if (type.equals("2")) {
			wvContent.loadUrl("file:///android_asset/isdn.html");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;

		default:
			break;
		}
	}
}
