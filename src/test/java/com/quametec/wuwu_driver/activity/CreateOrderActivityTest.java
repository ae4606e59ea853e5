/*
 * Tests the walk-up order flow. It builds the location service that app start-up launched, gives
 * it a fix and an address, signs in, opens CreateOrderActivity from the main menu and submits a
 * passenger phone number. The backend's new order is checked for status, driver, phone, address
 * and fix coordinates. The meter built from the returned intent is then started and finished to
 * reach the pay screen.
 */
package com.quametec.wuwu_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.service.LocationService;
import com.quametec.wuwu_driver.service.LocationServiceTest;
import com.quametec.wuwu_driver.util.SharedPrefUtil;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Filling in an order for a walk-up passenger from the menu's 补单 row, then metering it.
 */
public class CreateOrderActivityTest extends BackendTestBase {

	@Test
	public void filledInOrderCarriesTheFixAndIsMeteredToThePayScreen() throws Exception {
		// the app's start started the location service; the host builds it, geocodes and fixes
		Intent started = shadowOf(app()).getNextStartedService();
		// App start-up queued the service start, so it is the next started service.
		assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
		LocationServiceTest.create(started, "江苏省南京市玄武区中山路18号", "南京市");
		fix(118.7850, 32.0450);
		// The fix only matters once the saved location carries an address, which the order form
		// reads.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !SharedPrefUtil.getLocInfo(app()).addr.isEmpty();
			}
		});
		signIn();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The left title button opens the menu, and the menu's row starts the order form.
		main.findViewById(R.id.btnLeft).performClick();
		main.findViewById(R.id.llMyNearly).performClick();
		Intent fill = waitForStarted(main);
		assertEquals(CreateOrderActivity.class.getName(), fill.getComponent().getClassName());

		CreateOrderActivity create = Robolectric.buildActivity(CreateOrderActivity.class, fill).setup().get();
		// The form comes prefilled with the saved address.
		assertEquals("江苏省南京市玄武区中山路18号", ((EditText) create.findViewById(R.id.etLocation)).getText().toString());
		((EditText) create.findViewById(R.id.tvTel)).setText("13912345678");
		// Submitting creates the order and opens the meter with its start button showing.
		create.findViewById(R.id.btnCharge).performClick();
		Intent charge = waitForStarted(create);
		assertEquals(ChargeActivity.class.getName(), charge.getComponent().getClassName());
		assertTrue(charge.getBooleanExtra("charge", false));

		Map<String, String> order = server.order(charge.getStringExtra("order_id"));
		// The new order has status 3 under driver 1. Its coordinates are the fix's, written
		// without trailing zeros.
		assertEquals("3", order.get("order_status"));
		assertEquals("1", order.get("driver_id"));
		assertEquals("13912345678", order.get("user_mobile"));
		assertEquals("江苏省南京市玄武区中山路18号", order.get("start_address"));
		assertEquals("118.785", order.get("loc_x"));
		assertEquals("32.045", order.get("loc_y"));

		// the meter has no start price of its own: the pay screen shows the server's one
		final ChargeActivity meter = Robolectric.buildActivity(ChargeActivity.class, charge).setup().get();
		// A charge extra of true makes the meter offer its start button.
		assertEquals(View.VISIBLE, meter.findViewById(R.id.btnStart).getVisibility());
		meter.findViewById(R.id.btnStart).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return meter.findViewById(R.id.btnOver).getVisibility() == View.VISIBLE;
			}
		});
		meter.findViewById(R.id.btnOver).performClick();
		Intent pay = waitForStarted(meter);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		// the start fee the stand-in gave the order from its car type's prices
		assertEquals(order.get("start_fee") + "元", ((TextView) payScreen.findViewById(R.id.tvStartPrice)).getText().toString());
	}
}
