/*
 * Drives the feedback screen through its text field and submit button, then checks the toast and
 * the row the server stored. Both tests call signIn from the base class first, so the upload is
 * tied to a driver session.
 */
package com.quametec.wuwu_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Sending feedback to the backend stand-in.
 */
public class FeedBackActivityTest extends BackendTestBase {

	/**
	 * Builds a new, fully set-up screen on each call, so each test starts from an empty field; the
	 * click runs the screen's own check and its upload.
	 */
	private FeedBackActivity send(String content) {
		FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_feedback)).setText(content);
		activity.findViewById(R.id.btnSubmit).performClick();
		return activity;
	}

	@Test
	public void feedbackIsStoredAndThanked() throws Exception {
		String driverId = signIn();
		FeedBackActivity activity = send("车载导航偶尔卡顿");
		assertEquals("感谢您的反馈", waitForToast());
		assertTrue(activity.isFinishing());
		// Reads the first stored feedback row; the server keeps its columns as strings, so the
		// user type is compared as text.
		Map<String, String> row = server.table("feedback").get(0);
		assertEquals(driverId, row.get("user_id"));
		assertEquals("2", row.get("user_type"));
		assertEquals("车载导航偶尔卡顿", row.get("content"));
	}

	@Test
	public void blankFeedbackIsRefused() throws Exception {
		signIn();
		// Whitespace-only text counts as empty: the screen stays open and no row reaches the
		// server.
		FeedBackActivity activity = send("   ");
		assertEquals("内容不能为空", waitForToast());
		assertFalse(activity.isFinishing());
		assertTrue(server.table("feedback").isEmpty());
	}
}
