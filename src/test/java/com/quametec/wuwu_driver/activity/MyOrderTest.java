package com.quametec.wuwu_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.bean.MyOrderBean;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.SharedPrefUtil;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * My trips, three tabs of the driver's orders against the backend stand-in, paged by pulls,
 * a tap opening the screen the order's status names.
 */
public class MyOrderTest extends BackendTestBase {

	private MyOrder screen;

	/** Signs in and opens the trips; the first tab loads itself a second later. */
	private void open() throws Exception {
		signIn();
		screen = Robolectric.buildActivity(MyOrder.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	/** Taps a tab: 0 in progress, 1 awaiting payment, 2 completed (which loads itself a second later). */
	private void showTab(int index) {
		((RadioGroup) screen.findViewById(R.id.rd_group)).getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	private PullToRefreshListView tab(int index) {
		return (PullToRefreshListView) screen.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vpager + ":" + index).getView()
				.findViewById(R.id.plistview);
	}

	/** Waits until the tab lists that many orders and returns their ids, top to bottom. */
	private String waitForOrders(int index, final int count) throws Exception {
		final ListView list = tab(index).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() - 2 == count; // a header and a footer row
			}
		});
		StringBuilder ids = new StringBuilder();
		for (int i = 1; i <= count; i++) {
			ids.append(i > 1 ? "," : "").append(((MyOrderBean.data) list.getItemAtPosition(i)).order_id);
		}
		return ids.toString();
	}

	/** Taps the row and returns the intent of the screen it opens. */
	private Intent tap(int index, int position) {
		tapRow(tab(index).getRefreshableView(), position);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** A text of the row at position (the header is 0), scrolled into view. */
	private String rowText(int index, int position, int id) {
		ListView list = tab(index).getRefreshableView();
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // lays the list out
		return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText()
				.toString();
	}

	@Test
	public void tabsListTheTripsByTypeAndATapOpensTheOrder() throws Exception {
		open();
		assertEquals("1003,1004,1005", waitForOrders(0, 3));
		assertEquals("已接单", rowText(0, 1, R.id.tvOrderStatus));
		// the awaiting-payment tab asks from offset 0: its only order is there
		assertEquals("1006", waitForOrders(1, 1));
		showTab(2);
		assertEquals("1007,1008,1009,1010,1011,1013,1014,1015,1016,1017", waitForOrders(2, 10));
		assertEquals("订单号：" + server.order("1007").get("order_sn"), rowText(2, 1, R.id.tvOrderSn));
		assertEquals("已取消", rowText(2, 3, R.id.tvOrderStatus));

		Intent next = tap(2, 1);
		assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
		final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "25.90".equals(((TextView) detail.findViewById(R.id.tvTotalFee)).getText().toString());
			}
		});
	}

	@Test
	public void pullUpAppendsTheNextPageAndPullDownReloadsFromTheStart() throws Exception {
		open();
		showTab(2);
		waitForOrders(2, 10);
		pullUp(tab(2));
		assertEquals("1007,1008,1009,1010,1011,1013,1014,1015,1016,1017,1018,1019,1020", waitForOrders(2, 13));
		pullDown(tab(2));
		assertEquals("1007,1008,1009,1010,1011,1013,1014,1015,1016,1017", waitForOrders(2, 10));

		// past the end: the server has no more, the rows stay
		waitForOrders(0, 3);
		pullUp(tab(0));
		assertEquals("暂无订单哦！", waitForToast());
		assertEquals("1003,1004,1005", waitForOrders(0, 3));
	}

	@Test
	public void aFailedPullDownLetsTheNextPullReloadTheAwaitingList() throws Exception {
		open();
		showTab(1);
		assertEquals("1006", waitForOrders(1, 1));
		System.setProperty("wuwu.server", server.baseUrl() + "down/"); // every request answers 404
		pullDown(tab(1));
		assertEquals("", waitForOrders(1, 0));
		final long answered = System.currentTimeMillis() + 500; // the 404 arrives well within this
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > answered;
			}
		});
		System.setProperty("wuwu.server", server.baseUrl());
		pullDown(tab(1));
		assertEquals("1006", waitForOrders(1, 1));
	}

	@Test
	public void leavingBeforeAnEmptyAwaitingListAnswersStillShowsItsToast() throws Exception {
		// the seed's fourth driver has no orders
		SharedPrefUtil.setDriverId(app(), server.driver("13800000004").get("driver_id"));
		// Host part: a slow network; the requests wait until the screen has closed
		ExecutorService network = WuwuDriverHelper.client.getThreadPool();
		final CountDownLatch closed = new CountDownLatch(1);
		ExecutorService slow = Executors.newSingleThreadExecutor();
		slow.submit(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return closed.await(10, TimeUnit.SECONDS);
			}
		});
		WuwuDriverHelper.client.setThreadPool(slow);
		try {
			Robolectric.buildActivity(MyOrder.class).setup().pause().stop().destroy();
			closed.countDown();
			assertEquals("暂无待支付订单", waitForToast());
		} finally {
			WuwuDriverHelper.client.setThreadPool(network);
			slow.shutdown();
		}
	}

	@Test
	public void aTapOpensTheScreenTheOrdersStatusNames() throws Exception {
		open();
		waitForOrders(0, 3);
		Intent next = tap(0, 1); // taken
		assertEquals(PickActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1003", next.getStringExtra("order_id"));
		next = tap(0, 2); // arrived: the meter, ready to start
		assertEquals(ChargeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1004", next.getStringExtra("order_id"));
		assertTrue(next.getBooleanExtra("charge", false));
		next = tap(0, 3); // running: the meter, charging
		assertEquals(ChargeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1005", next.getStringExtra("order_id"));
		assertFalse(next.getBooleanExtra("charge", true));
		assertTrue(screen.isFinishing());

		waitForOrders(1, 1);
		next = tap(1, 1); // awaiting payment
		assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1006", next.getStringExtra("order_id"));
		showTab(2);
		waitForOrders(2, 10);
		next = tap(2, 3); // cancelled
		assertEquals(OrderDetailCancelActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1009", next.getStringExtra("order_id"));
	}
}
