/*
 * Drives the withdrawal screens end to end against the local test backend, where the signed-in
 * driver's balance starts at 500.00. Each test signs in through the base class, builds the
 * account, withdraw or list activity with Robolectric, taps its buttons, and then checks both the
 * screen and the backend's tables. The helpers poll the main looper because every answer arrives
 * asynchronously. The list tests read rows through the adapter rather than from laid-out views.
 */
package com.quametec.wuwu_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.util.SharedPrefUtil;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Withdrawing, and the withdrawal list with its filter, against the backend stand-in.
 */
public class CashTest extends BackendTestBase {

	/**
	 * Polls until the view shows exactly this text, so it also waits out an earlier value, such as
	 * the balance shown before a reload.
	 */
	private static void waitForText(final TextView view, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	/** Waits until the withdrawal list holds count rows. */
	private static ListView waitForRows(CashListActivity activity, final int count) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.lv_cash_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is read on each poll, so the wait covers both the first load and a
				// reload after a filter change. A count that never arrives fails after the base
				// class's 10 s limit.
				return list.getAdapter().getCount() == count;
			}
		});
		return list;
	}

	private static String row(ListView list, int position, int id) {
		// Asks the adapter for a fresh row view with no view to reuse, so a row can be read
		// whether or not the list has laid it out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Opens the list's filter and picks one of its buttons. */
	private static PopupWindow filter(CashListActivity activity, int button) {
		activity.findViewById(R.id.btnRight).performClick();
		// The popup is taken as the latest one the application has shown, so this relies on the
		// button click just above being what opened it.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
		return popup;
	}

	private CashMoneyActivity withdraw(Intent intent, String amount) {
		// The intent is the one the account screen started, so it carries the balance the withdraw
		// screen checks the amount against.
		CashMoneyActivity activity = Robolectric.buildActivity(CashMoneyActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.etMoney)).setText(amount);
		activity.findViewById(R.id.btnRight).performClick();
		return activity;
	}

	@Test
	public void withdrawalLowersTheBalanceAndIsListed() throws Exception {
		signIn();
		ActivityController<MyAccountActivity> controller = Robolectric.buildActivity(MyAccountActivity.class).setup();
		MyAccountActivity account = controller.get();
		TextView balance = (TextView) account.findViewById(R.id.tvAccount);
		// The balance comes from a query made after setup, so the text is awaited rather than read
		// at once.
		waitForText(balance, "￥ 500.00");
		account.findViewById(R.id.tvCashMoney).performClick();
		CashMoneyActivity cash = withdraw(shadowOf(account).getNextStartedActivity(), "120");
		assertEquals("提现申请已提交，请等待审核", waitForToast());
		assertTrue(cash.isFinishing());
		// 500.00 minus the 120 withdrawn leaves 380.00 on the backend before the screen asks
		// again.
		assertEquals("380.00", server.driver(DRIVER_PHONE).get("money"));

		// Pausing and resuming the account screen is what gets it to show the new balance here.
		controller.pause().resume();
		waitForText(balance, "￥ 380.00");
		account.findViewById(R.id.btnRight).performClick();
		CashListActivity list = Robolectric.buildActivity(CashListActivity.class,
				shadowOf(account).getNextStartedActivity()).setup().get();
		// Two rows: the new request plus the one row the unfiltered list shows in the filter test.
		// The new request is row 0.
		ListView rows = waitForRows(list, 2);
		assertEquals("120.00元", row(rows, 0, R.id.tvMoney));
		assertEquals("审核中", row(rows, 0, R.id.tvStatus));
	}

	@Test
	public void emptyAndOverBalanceAmountsAreRefusedOnTheScreen() throws Exception {
		signIn();
		final MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		// 提现 once the balance query has answered: the account screen hands the balance on
		final Intent[] cash = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The balance query answers asynchronously, so the tap is repeated until the
				// started intent carries a money extra.
				account.findViewById(R.id.tvCashMoney).performClick();
				cash[0] = shadowOf(account).getNextStartedActivity();
				return cash[0].getStringExtra("money") != null;
			}
		});
		CashMoneyActivity activity = withdraw(cash[0], "");
		// The empty amount is refused without a request, so the toast is already there and is read
		// without waiting.
		assertEquals("提现金额不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.etMoney)).setText("600");
		activity.findViewById(R.id.btnRight).performClick();
		// 600 is above the 500.00 balance.
		assertEquals("提现金额不得大于账户余额!", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300); // a request would have reached the stand-in by now
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		assertEquals("500.00", server.driver(DRIVER_PHONE).get("money"));
		// Four is the table's starting size, so neither refused amount added a row.
		assertEquals(4, server.table("withdrawals").size());
	}

	@Test
	public void filterListsWithdrawalsSinceADayAWeekOrAYear() throws Exception {
		signIn();
		CashListActivity activity = Robolectric.buildActivity(CashListActivity.class).setup().get();
		// Unfiltered, the list shows one row. The week filter shows two, the year filter three,
		// and the day filter one again.
		assertEquals("100.00元", row(waitForRows(activity, 1), 0, R.id.tvMoney));
		PopupWindow popup = filter(activity, R.id.bt_week);
		// Picking a range closes the popup before the reload answers.
		assertFalse(popup.isShowing());
		waitForRows(activity, 2);
		filter(activity, R.id.bt_year);
		ListView rows = waitForRows(activity, 3);
		assertEquals("审核中", row(rows, 0, R.id.tvStatus));
		assertEquals("200.00元", row(rows, 1, R.id.tvMoney));
		assertEquals("已通过", row(rows, 1, R.id.tvStatus));
		assertEquals("未通过", row(rows, 2, R.id.tvStatus));
		filter(activity, R.id.bt_day);
		waitForRows(activity, 1);
	}

	@Test
	public void noWithdrawalsShowsNoData() throws Exception {
		// The seed's fourth driver, whose session is on another phone, has no withdrawals.
		SharedPrefUtil.setDriverId(app(), server.driver("13800000004").get("driver_id"));
		CashListActivity activity = Robolectric.buildActivity(CashListActivity.class).setup().get();
		// An empty answer is reported by toast and leaves the adapter with no rows.
		assertEquals("暂无数据", waitForToast());
		assertEquals(0, ((ListView) activity.findViewById(R.id.lv_cash_list)).getAdapter().getCount());
	}

	@Test
	public void aFailedListRequestClosesTheLoadingDialog() throws Exception {
		signIn();
		// The setting changes after signing in, so only the list's own request goes to the failing
		// path.
		System.setProperty("wuwu.server", server.baseUrl() + "down/"); // every request answers 404
		Robolectric.buildActivity(CashListActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls the last dialog shown, so the test passes once the loading dialog has been
				// dismissed after the failure.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}
}
