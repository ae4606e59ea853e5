/*
 * Signs in, opens the account screen and waits for the balance, then checks it, the first page of
 * entries, the logout path and the targets of the three buttons. Entries are read by asking the
 * list's adapter for each row's view, so the list needs no layout pass.
 */
package com.quametec.wuwu_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.util.SharedPrefUtil;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The account screen against the backend stand-in.
 */
public class MyAccountActivityTest extends BackendTestBase {

	/** Opens the account screen and waits for its balance. */
	private MyAccountActivity open() throws Exception {
		final MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) activity.findViewById(R.id.tvAccount)).getText().length() > 0;
			}
		});
		return activity;
	}

	private static String row(ListView list, int position, int id) {
		// getView with a null convert view inflates a new row on each call, so rows can be read
		// while the list is not laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void showsBalanceAndEntriesThenLogsOut() throws Exception {
		signIn();
		final MyAccountActivity activity = open();
		// The balance shows a full-width yen sign, a space and two decimals.
		assertEquals("￥ 500.00", ((TextView) activity.findViewById(R.id.tvAccount)).getText().toString());
		final ListView list = (ListView) activity.findViewById(R.id.lvAccount);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The entries answer separately from the balance, so the adapter is awaited on its
				// own.
				return list.getAdapter() != null;
			}
		});
		// The first page of the seed's 12 entries, newest first: an out entry, then an in entry.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("提现", row(list, 0, R.id.tvReson));
		// Out entries carry a minus sign and in entries a plus, both to two decimals.
		assertEquals("-100.00", row(list, 0, R.id.tvMoney));
		assertEquals("+49.00", row(list, 1, R.id.tvMoney));

		activity.findViewById(R.id.btnLoginOut).performClick();
		// Logout starts the login screen and shows a toast; the server clears the device number
		// and sets work status to 0.
		Intent next = waitForStarted(activity);
		assertEquals("退出成功", waitForToast());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals("", server.driver(DRIVER_PHONE).get("device_num"));
		assertEquals("0", server.driver(DRIVER_PHONE).get("work_status"));
		// Building the login screen from the started intent shows that the saved phone and driver
		// id were cleared.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("", ((EditText) login.findViewById(R.id.edTel)).getText().toString());
		assertEquals("", SharedPrefUtil.getDriverId(login));
	}

	@Test
	public void buttonsOpenRechargeWithdrawAndWithdrawalList() throws Exception {
		signIn();
		MyAccountActivity activity = open();
		// Each click's intent is taken right after the click, so the three assertions do not mix
		// up their targets.
		activity.findViewById(R.id.tvChargeMoney).performClick();
		assertEquals(ChargeMoneyActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.tvCashMoney).performClick();
		assertEquals(CashMoneyActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.btnRight).performClick();
		assertEquals(CashListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
