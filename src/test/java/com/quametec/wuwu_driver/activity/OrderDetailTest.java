/*
 * Opens the order detail and cancelled-order screens with an order id extra, waits for their load
 * to fill a phone field, then compares the shown texts with the server's rows for that order. open
 * waits on either tvTel or tvUserTel because the two screens fill different phone views, and text
 * returns an empty string for a view a layout lacks so the wait can poll both. Times are compared
 * by formatting the server's millisecond fields with the same DateUtil call.
 */
package com.quametec.wuwu_driver.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.util.DateUtil;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * An order's details, and a cancelled order's reason, loaded from the backend stand-in.
 */
public class OrderDetailTest extends BackendTestBase {

	/** Opens the screen for the order and waits until its phone shows. */
	private <T extends Activity> T open(Class<T> screen, final String orderId) throws Exception {
		// The order id travels as the "order_id" string extra, and setup() drives create, start
		// and resume before any view is read.
		final T activity = Robolectric.buildActivity(screen, new Intent(app(), screen).putExtra("order_id", orderId))
				.setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// On the detail screen tvUserTel holds the rider's full phone and tvTel the masked
				// one, while the cancel screen fills tvTel, so either non-empty field ends the
				// wait.
				return text(activity, R.id.tvTel).length() > 0 || text(activity, R.id.tvUserTel).length() > 0;
			}
		});
		return activity;
	}

	private static String text(Activity activity, int id) {
		TextView view = (TextView) activity.findViewById(id);
		// A null view reads as empty, which keeps the polling condition from throwing on a layout
		// without that id.
		return view == null ? "" : view.getText().toString();
	}

	private static String time(Map<String, String> order, String field) {
		// The server keeps times as millisecond strings; Long.parseLong throws
		// NumberFormatException if the field is missing or not numeric, which fails the test at
		// once.
		return DateUtil.millToDate(Long.parseLong(order.get(field)));
	}

	@Test
	public void doneOrderShowsItsTripAndEvaluation() throws Exception {
		OrderDetailActivity screen = open(OrderDetailActivity.class, "1007");
		Map<String, String> order = server.order("1007");
		assertEquals("南京博物院", text(screen, R.id.tvStartAddr));
		assertEquals("总统府", text(screen, R.id.tvEndAddr));
		assertEquals("13900000007", text(screen, R.id.tvUserTel));
		assertEquals(time(order, "subscribe_time"), text(screen, R.id.tvApptime));
		assertEquals(time(order, "end_time"), text(screen, R.id.tvOverTime));
		assertEquals("4.20", text(screen, R.id.tvDis));
		assertEquals("25.90", text(screen, R.id.tvTotalFee));
		assertEquals("现金支付", text(screen, R.id.tvPayType));
		assertEquals("评价列表", text(screen, R.id.tvContxt));
		// tvTel here keeps the first three and last four digits and masks the rest, while
		// tvUserTel above shows the same number in full.
		assertEquals("139****0007", text(screen, R.id.tvTel));
		assertEquals(time(order, "evaluate_time"), text(screen, R.id.tvTime));
		assertEquals("师傅很准时，车内干净", text(screen, R.id.tvContent));
	}

	@Test
	public void evaluationPartFollowsStatusAndRating() throws Exception {
		// done, not rated yet
		OrderDetailActivity screen = open(OrderDetailActivity.class, "1008");
		assertEquals("用户尚未评价", text(screen, R.id.tvContxt));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tvContxt).getVisibility());
		// awaiting payment: no evaluation part, not paid
		screen = open(OrderDetailActivity.class, "1006");
		// INVISIBLE rather than GONE is expected, so hiding the part by removing its space would
		// fail this check.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.tvContxt).getVisibility());
		assertEquals("未支付", text(screen, R.id.tvPayType));
	}

	@Test
	public void cancelledOrderShowsItsReason() throws Exception {
		String[][] reasons = { { "1009", "与客户协商一致取消" }, { "1010", "因客户的原因，不用车了" },
				{ "1011", "因我的原因，客户无法上车" }, { "1012", "无人接单取消" } };
		// Each pass builds a fresh screen for one cancelled order, pairing the id with the reason
		// it must show; the phone is read from the server row rather than written out.
		for (String[] reason : reasons) {
			OrderDetailCancelActivity screen = open(OrderDetailCancelActivity.class, reason[0]);
			assertEquals(server.order(reason[0]).get("user_mobile"), text(screen, R.id.tvTel));
			assertEquals(reason[1], text(screen, R.id.tv_reason));
		}
	}
}
