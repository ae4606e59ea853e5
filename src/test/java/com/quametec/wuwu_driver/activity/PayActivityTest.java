/*
 * Opens the pay screen for order 1006 with the fare parts as string extras and checks what each
 * payment choice does on the server. Cash moves the order from status 5 to 6, records pay_type 1
 * and opens MyOrder. Choosing online payment shows the code image, and paying is refused while the
 * order stays at 5.
 */
package com.quametec.wuwu_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Settling the fare of an order awaiting payment (1006 in the seed).
 */
public class PayActivityTest extends BackendTestBase {

	private PayActivity open() throws Exception {
		signIn();
		// The fare parts arrive as ready strings and are shown as passed with a 元 suffix, so
		// "39.5" appears as "39.5元" without reformatting.
		Intent intent = new Intent(app(), PayActivity.class).putExtra("order_id", "1006").putExtra("start_price_string", "10.00")
				.putExtra("kim_price", "17.0").putExtra("min_price", "12.5").putExtra("night_price", "0.0")
				.putExtra("total_price", "39.5");
		return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
	}

	@Test
	public void cashSettlesTheOrderAndOpensMyTrips() throws Exception {
		PayActivity pay = open();
		assertEquals("39.5元", ((TextView) pay.findViewById(R.id.tvTotalPrice)).getText().toString());
		assertEquals("17.0元", ((TextView) pay.findViewById(R.id.tvKimPrice)).getText().toString());
		pay.findViewById(R.id.btnPay).performClick();
		Intent next = waitForStarted(pay);
		assertEquals(MyOrder.class.getName(), next.getComponent().getClassName());
		// Cash settles at once: the same order row now has status 6 and pay_type 1.
		assertEquals("6", server.order("1006").get("order_status"));
		assertEquals("1", server.order("1006").get("pay_type"));
		assertEquals("结算成功", waitForToast());
	}

	@Test
	public void onlinePaymentIsRefusedAndTheOrderStaysAwaitingPayment() throws Exception {
		PayActivity pay = open();
		((RadioButton) pay.findViewById(R.id.rbPay)).setChecked(true);
		assertEquals(View.VISIBLE, pay.findViewById(R.id.ivCode).getVisibility());
		pay.findViewById(R.id.btnPay).performClick();
		assertEquals("乘客尚未完成在线支付", waitForToast());
		assertEquals("5", server.order("1006").get("order_status"));
		// After the refusal nothing is started and the screen stays open.
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertFalse(pay.isFinishing());
	}
}
