/*
 * Checks the two settings rows: each tap is caught as the intent it starts, that intent builds the
 * detail page, and the page's title view and web view are read back to see what it shows.
 */
package com.quametec.wuwu_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The settings rows open the version info and the driver guide.
 */
public class SetActivityTest extends BackendTestBase {

	/** Taps the settings row and returns the page it opens. */
	private UsDetailActivity openRow(SetActivity settings, int row) {
		// The click runs the row's listener at once, and Robolectric records the started intent
		// instead of launching it, so the next line can pick it up.
		settings.findViewById(row).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		// The page is built from the recorded intent, so it sees exactly the extras the settings
		// screen passed.
		return Robolectric.buildActivity(UsDetailActivity.class, next).setup().get();
	}

	@Test
	public void rowsOpenTheVersionInfoAndTheDriverGuide() throws Exception {
		SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();

		UsDetailActivity page = openRow(settings, R.id.llVersionInfo);
		assertEquals("版本兼容信息", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.tvContent);
		// The version page loads its text as HTML data with a base URL, not as a URL, so the check
		// is that the loaded data holds the version_info string resource.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(page.getString(R.string.version_info)));

		page = openRow(settings, R.id.llZhinan);
		assertEquals("司机服务指南", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
		web = (WebView) page.findViewById(R.id.tvContent);
		// The guide page loads a bundled asset by URL instead. Opening that asset throws if it is
		// missing, which fails the test.
		assertEquals("file:///android_asset/isdn.html", shadowOf(web).getLastLoadedUrl());
		page.getAssets().open("isdn.html").close(); // the guide is there
	}
}
