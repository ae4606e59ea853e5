/*
 * Tests the meter screen, ChargeActivity, which is built straight from an intent naming the order,
 * whether it must still be started, the tip and the start price. The backend tests start order
 * 1004, or use orders 1003 and 1005 in other states. They feed GPS fixes through the shadow
 * LocationManager and wait for the backend's order record to change before comparing the screen's
 * distance, time and fee fields with it. The tests that do not sign in check the screen's own
 * arithmetic: one-decimal rounding and the counters that step by half a unit.
 */
package com.quametec.wuwu_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.util.SharedPrefUtil;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The meter, from start to finish, and the rules its screen rests on.
 */
public class ChargeActivityTest extends BackendTestBase {

	/**
	 * This fix clock is separate from the base class's private one. It restarts at 0 for each
	 * test, so the first fix is stamped 10 000 ms.
	 */
	private long fixTime;

	private ChargeActivity open(String orderId, boolean start, String tip, String startPrice) {
		// With charge set to true, the meter opens on its start button. With false, it opens as
		// already running, as order 1005 does in refusals.
		Intent intent = new Intent(app(), ChargeActivity.class).putExtra("order_id", orderId).putExtra("charge", start)
				.putExtra("extra_free", tip).putExtra("start_price", startPrice);
		return Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
	}

	private static String text(ChargeActivity meter, int id) {
		return ((TextView) meter.findViewById(id)).getText().toString();
	}

	private static void click(ChargeActivity meter, int id, int times) {
		for (int n = 0; n < times; n++) {
			meter.findViewById(id).performClick();
		}
	}

	/** Host part: a GPS fix, 10 s after the last one, moving at the speed given in m/s. */
	private void fix(double lon, double lat, float speed) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(lon);
		location.setLatitude(lat);
		// The speed lets a test mark a fix as standing still. The meter test feeds one fix at 0
		// m/s.
		location.setSpeed(speed);
		location.setAccuracy(10);
		location.setTime(fixTime += 10000);
		location.setElapsedRealtimeNanos(fixTime * 1000000L);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	private void waitForServer(final String orderId, final String field, final String value) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls the backend's order map, so it returns once the meter's upload has set
				// that field to the value.
				return value.equals(server.order(orderId).get(field));
			}
		});
	}

	private static String oneDecimal(String value) {
		// Rounds the exact binary value of the double half up. "12.25" gives 12.3, while "1.45",
		// held as 1.4499…, gives 1.4. The result prints as, for example, "12.3" or "0.0".
		return new BigDecimal(Double.parseDouble(value)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
	}

	@Test
	public void meterRunsOnFixesAndFinishOpensThePayScreen() throws Exception {
		signIn();
		final ChargeActivity meter = open("1004", true, "3.00", "10.00");
		meter.findViewById(R.id.btnStart).performClick();
		// Starting moves order 1004 to status 4 on the backend, the same status order 1005 already
		// has in refusals.
		waitForServer("1004", "order_status", "4");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return meter.findViewById(R.id.btnOver).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("抵用优惠券0元", text(meter, R.id.tvCoupon));

		// At latitude 32.071 a degree of longitude is about 94.3 km. The step to 118.806 is
		// therefore about 0.94 km, and the later step to 118.807 about 0.09 km.
		fix(118.7960, 32.0710, 8);
		waitForServer("1004", "trip_last_x", "118.796");
		fix(118.8060, 32.0710, 8);
		waitForServer("1004", "trip_last_x", "118.806");
		// This fix jumps 0.05° east, about 4.7 km, at speed 0. No wait follows it, and the next
		// fix comes back to 118.807.
		fix(118.8560, 32.0710, 0);
		fix(118.8070, 32.0710, 8);
		waitForServer("1004", "trip_last_x", "118.807");
		final Map<String, String> order = server.order("1004");
		// Had the jump counted, it would add over 9 km. A distance under 1.5 km means only the two
		// moving steps, about 1.04 km, were counted.
		assertTrue(order.get("kim"), Double.parseDouble(order.get("kim")) < 1.5);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(meter, R.id.tvDistance).equals(oneDecimal(order.get("kim")) + "公里");
			}
		});
		// The fare shown is the backend's current fee plus the 3.00 tip from the intent.
		assertEquals(oneDecimal(String.valueOf(Double.parseDouble(order.get("current_fee")) + 3)) + "元", text(meter, R.id.tvMoney));
		assertEquals(oneDecimal(order.get("kim_fee")) + "元", text(meter, R.id.tvDisPrice));
		assertEquals(order.get("minute") + "分钟", text(meter, R.id.tvMin));

		click(meter, R.id.btnOtherAdd, 2); // the extra charge the counter writes: "1.0"
		meter.findViewById(R.id.btnOver).performClick();
		// Finishing moves the order to status 5 and passes the backend's total, at one decimal, to
		// the pay screen as total_price.
		Intent pay = waitForStarted(meter);
		String total = oneDecimal(server.order("1004").get("total_fee"));
		assertEquals("5", server.order("1004").get("order_status"));
		assertEquals("1.00", server.order("1004").get("up_fee"));
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(total, pay.getStringExtra("total_price"));
		// The last text sent to speech must announce that same total.
		assertTrue(ShadowLog.getLogsForTag("SpeechSynthesizer").get(ShadowLog.getLogsForTag("SpeechSynthesizer").size() - 1).msg
				.startsWith("speak: 已到达目的地、订单金额为。" + total + "元"));
		PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		assertEquals(total + "元", ((TextView) payScreen.findViewById(R.id.tvTotalPrice)).getText().toString());
	}

	@Test
	public void meterShowsFeesRoundedHalfUpToOneDecimal() {
		ChargeActivity meter = open("1004", true, "3.25", "12.25");
		// 3.25 and 12.25 are exact in binary, so rounding half up gives 3.3 and 12.3. Before the
		// meter runs, the fare equals the start price alone.
		assertEquals("3.3元", text(meter, R.id.tvXiaofei));
		assertEquals("12.3元", text(meter, R.id.tvMoney));
		assertEquals("起步费12.3元", text(meter, R.id.tvStartPrice));
		// Empty extras show as 0.0, and the start price label then keeps a space before the
		// number.
		meter = open("1004", true, "", "");
		assertEquals("0.0元", text(meter, R.id.tvMoney));
		assertEquals("起步费 0.0元", text(meter, R.id.tvStartPrice));
	}

	@Test
	public void nightAndExtraCountersStepByHalfAndStopAtZero() {
		ChargeActivity meter = open("1004", true, "0", "10.00");
		// Three steps of 0.5 make 1.5. Four cuts stop at 0.0 rather than going to -0.5.
		click(meter, R.id.btnNightAdd, 3);
		assertEquals("1.5", text(meter, R.id.tvNight));
		click(meter, R.id.btnNightCut, 4);
		assertEquals("0.0", text(meter, R.id.tvNight));
		click(meter, R.id.btnOtherAdd, 1);
		assertEquals("0.5", text(meter, R.id.tvOther));
		click(meter, R.id.btnOtherCut, 2);
		assertEquals("0.0", text(meter, R.id.tvOther));
	}

	@Test
	public void refusals() throws Exception {
		signIn();
		// the extra charge must be a number
		ChargeActivity running = open("1005", false, "0", "10.00");
		((EditText) running.findViewById(R.id.tvOther)).setText("abc");
		running.findViewById(R.id.btnOver).performClick();
		// The finish is refused on the screen: nothing is started and order 1005 stays at status
		// 4.
		assertEquals("请输入一个整数金额加价", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(running).getNextStartedActivity());
		assertEquals("4", server.order("1005").get("order_status"));

		// an order that has not arrived cannot start: the held order is dropped and the meter closes
		SharedPrefUtil.setIfHaveOrder(app(), true);
		// The held-order flag is set first so the test can see the refusal clear it.
		ChargeActivity notArrived = open("1003", true, "0", "10.00");
		// Earlier toasts are cleared so that waitForToast waits for the answer to the start.
		ShadowToast.reset();
		notArrived.findViewById(R.id.btnStart).performClick();
		assertEquals("订单状态不正确", waitForToast());
		assertTrue(notArrived.isFinishing());
		assertFalse(SharedPrefUtil.getIfHaveOrder(app()));
		// The backend leaves order 1003 at status 2.
		assertEquals("2", server.order("1003").get("order_status"));
	}
}
