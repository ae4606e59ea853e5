/*
 * Tests recharging the signed-in driver's account: the screen picks a pay type and an amount, and
 * the backend's recharges table records the recharge as unpaid. The tests poll that table by row
 * count, then check the amount, the pay type and status 0. The driver's balance stays at 500.00
 * because no payment completes. One test points the app at a failing path to check the loading
 * dialog and the error toast.
 */
package com.quametec.wuwu_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.wxapi.WXPayEntryActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Recharging through the Alipay and WeChat stand-ins, which leave every payment unpaid.
 */
public class ChargeMoneyActivityTest extends BackendTestBase {

	/** Waits for the stand-in's count-th recharge and returns it. */
	private Map<String, String> waitForRecharge(final int count) throws Exception {
		// Polls by row count, so count must be at least 1 and must equal the number of recharges
		// made so far in the test. A second call with the same count returns at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.table("recharges").size() == count;
			}
		});
		List<Map<String, String>> recharges = server.table("recharges");
		// Returns the row at position count - 1, taken as the recharge just made.
		return recharges.get(count - 1);
	}

	@Test
	public void weChatRechargeShowsAnUnpaidResult() throws Exception {
		String driverId = signIn();
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		account.findViewById(R.id.tvChargeMoney).performClick();
		ChargeMoneyActivity activity = Robolectric.buildActivity(ChargeMoneyActivity.class,
				shadowOf(account).getNextStartedActivity()).setup().get();
		// The account field shows the signed-in driver's phone number.
		assertEquals(DRIVER_PHONE, ((TextView) activity.findViewById(R.id.tvAccount)).getText().toString());
		// The backend stores this choice as pay type 2, and radiobutton7 then picks the 300.00
		// preset.
		activity.findViewById(R.id.rb2).performClick();
		activity.findViewById(R.id.radiobutton7).performClick();
		activity.findViewById(R.id.charge_sure).performClick();

		Intent result = waitForStarted(activity);
		Map<String, String> recharge = waitForRecharge(1);
		assertEquals(driverId, recharge.get("user_id"));
		assertEquals("300.00", recharge.get("money"));
		assertEquals("2", recharge.get("pay_type"));
		assertEquals("0", recharge.get("status"));
		// The intent the recharge started is handed to the WeChat pay entry screen. That screen
		// shows its result in a dialog, and confirming the dialog finishes the screen.
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, result).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("支付结果：用户取消", ((TextView) dialog.findViewById(R.id.tvResult)).getText().toString());
		dialog.findViewById(R.id.btntrue).performClick();
		assertTrue(entry.isFinishing());
		assertEquals("500.00", server.driver(DRIVER_PHONE).get("money"));
	}

	@Test
	public void customAmountBelow100IsRefusedAndAlipayLeavesItUnpaid() throws Exception {
		signIn();
		ChargeMoneyActivity activity = Robolectric.buildActivity(ChargeMoneyActivity.class).setup().get();
		EditText custom = (EditText) activity.findViewById(R.id.etCustom);
		activity.findViewById(R.id.rb5).performClick();
		// The custom option shows the amount field.
		assertEquals(View.VISIBLE, custom.getVisibility());
		custom.setText("50");
		activity.findViewById(R.id.charge_sure).performClick();
		// 50 is below the minimum of 100, so no recharge row is made and the next wait is still
		// for row 1.
		assertEquals("亲，最低充值100元", waitForToast());

		custom.setText("150");
		activity.findViewById(R.id.charge_sure).performClick();
		Map<String, String> recharge = waitForRecharge(1);
		assertEquals("150.00", recharge.get("money"));
		// No pay radio was tapped, so the recharge uses pay type 1.
		assertEquals("1", recharge.get("pay_type"));
		// A preset amount hides the custom one again.
		activity.findViewById(R.id.rb4).performClick();
		assertEquals(View.GONE, custom.getVisibility());
		activity.findViewById(R.id.charge_sure).performClick();
		assertEquals("1000.00", waitForRecharge(2).get("money"));
		assertEquals("0", waitForRecharge(2).get("status"));
		// The pay type 1 recharge starts no activity after posting.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("500.00", server.driver(DRIVER_PHONE).get("money"));
	}

	@Test
	public void aFailedRechargeRequestClosesTheDialogAndSaysSo() throws Exception {
		signIn();
		ChargeMoneyActivity activity = Robolectric.buildActivity(ChargeMoneyActivity.class).setup().get();
		// The setting changes after setup, so the click's request goes to the failing path.
		System.setProperty("wuwu.server", server.baseUrl() + "down/"); // every request answers 404
		activity.findViewById(R.id.charge_sure).performClick();
		// The loading dialog is showing as soon as the click returns, before any answer arrives.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("加载失败，请检查您的网络", waitForToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
