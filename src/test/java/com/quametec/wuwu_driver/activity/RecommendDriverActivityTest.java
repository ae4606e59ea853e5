/*
 * Types a phone into RecommendDriverActivity, taps submit and compares the toast with the server's
 * recommendations table. Each call resets toasts and waits for the next one, so local refusals and
 * server answers are read the same way. The table holds one row before any recommendation, so the
 * first accepted one lands at index 1.
 */
package com.quametec.wuwu_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Recommending a driver to the backend stand-in.
 */
public class RecommendDriverActivityTest extends BackendTestBase {

	/** Submits tel and returns the toast the screen shows. */
	private String recommend(RecommendDriverActivity activity, String tel) throws Exception {
		ShadowToast.reset();
		((EditText) activity.findViewById(R.id.etTel)).setText(tel);
		activity.findViewById(R.id.btnSubmit).performClick();
		return waitForToast();
	}

	private static RecommendDriverActivity open() {
		return Robolectric.buildActivity(RecommendDriverActivity.class).setup().get();
	}

	@Test
	public void recommendationIsStoredAndASecondOneRefused() throws Exception {
		String driverId = signIn();
		RecommendDriverActivity activity = open();
		assertEquals("推荐成功", recommend(activity, "13900000009"));
		assertTrue(activity.isFinishing());
		// Index 1 is the new row after the existing one; it records the signed-in driver's id and
		// the typed phone.
		assertEquals(driverId, server.table("recommendations").get(1).get("driver_id"));
		assertEquals("13900000009", server.table("recommendations").get(1).get("mobile"));

		activity = open();
		assertEquals("该手机号已被推荐", recommend(activity, "13900000009"));
		assertFalse(activity.isFinishing());
		// The latest dialog is closed after the refusal as well, and the screen stays open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, server.table("recommendations").size());
	}

	@Test
	public void emptyBadAndDriversPhonesAreRefused() throws Exception {
		signIn();
		RecommendDriverActivity activity = open();
		assertEquals("请输入被推荐人的手机号", recommend(activity, ""));
		assertEquals("请输入正确的手机号码", recommend(activity, "1390000000"));
		// Each refusal leaves the screen open and adds no row, as the size check below shows.
		assertEquals("该手机号已是司机", recommend(activity, "13800000002"));
		assertFalse(activity.isFinishing());
		assertEquals(1, server.table("recommendations").size());
	}
}
