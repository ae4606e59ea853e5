/*
 * Opens the pickup screen for an order, waits for its map marker and taps the arrival button,
 * checking the server status and what follows. On success the screen starts ChargeActivity with
 * the order id and its per-kilometre and per-minute fees as extras. On refusal it toasts, clears
 * the held-order flag in SharedPrefUtil and finishes. The second test keeps the ActivityController
 * so it can destroy the screen and see the location listeners go.
 */
package com.quametec.wuwu_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.util.SharedPrefUtil;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Driving to the passenger and reporting arrival.
 */
public class PickActivityTest extends BackendTestBase {

	private ActivityController<PickActivity> open(String orderId) {
		Intent intent = new Intent(app(), PickActivity.class).putExtra("order_id", orderId).putExtra("extra_free", "0");
		// After setup() the screen has registered location listeners, as the second test checks;
		// returning the controller lets a test destroy it later.
		return Robolectric.buildActivity(PickActivity.class, intent).setup();
	}

	@Test
	public void arrivalOpensTheMeterWithTheFees() throws Exception {
		signIn();
		final PickActivity pick = open("1003").get();
		final MapView map = (MapView) pick.findViewById(R.id.mapView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The addresses and marker position are read only once the first marker is on the
				// map.
				return !map.getMap().getMarkers().isEmpty();
			}
		});
		assertEquals("从：夫子庙", ((TextView) pick.findViewById(R.id.tvStartAddr)).getText().toString());
		assertEquals("到：南京站", ((TextView) pick.findViewById(R.id.tvEndAddr)).getText().toString());
		List<Marker> markers = map.getMap().getMarkers();
		assertEquals(32.0220, markers.get(0).getPosition().latitude, 1e-9);
		// The tolerance of 1e-9 only absorbs double rounding, so the coordinates must match to
		// four decimals as written.
		assertEquals(118.7880, markers.get(0).getPosition().longitude, 1e-9);

		pick.findViewById(R.id.btnPick).performClick();
		Intent charge = waitForStarted(pick);
		// By the time ChargeActivity is started the order's status on the server is 3.
		assertEquals("3", server.order("1003").get("order_status"));
		assertEquals(ChargeActivity.class.getName(), charge.getComponent().getClassName());
		assertEquals("1003", charge.getStringExtra("order_id"));
		assertEquals("2.00", charge.getStringExtra("kim_fee"));
		assertEquals("0.50", charge.getStringExtra("minute_fee"));
		ChargeActivity meter = Robolectric.buildActivity(ChargeActivity.class, charge).setup().get();
		// Building the meter from the captured intent checks that its extras are enough for
		// ChargeActivity to start and show the base fare.
		assertEquals("起步费10.0元", ((TextView) meter.findViewById(R.id.tvStartPrice)).getText().toString());
	}

	@Test
	public void refusedArrivalClearsTheHeldOrderAndCloses() throws Exception {
		signIn();
		// The flag is set first so the refusal can be seen clearing it.
		SharedPrefUtil.setIfHaveOrder(app(), true);
		ActivityController<PickActivity> controller = open("1004");
		PickActivity pick = controller.get();
		pick.findViewById(R.id.btnPick).performClick();
		assertEquals("订单状态不正确", waitForToast());
		assertTrue(pick.isFinishing());
		assertFalse(SharedPrefUtil.getIfHaveOrder(app()));
		// The refused arrival leaves order 1004 at status 3.
		assertEquals("3", server.order("1004").get("order_status"));
		// the closed screen asks for no more fixes
		LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Finishing alone leaves the listeners registered; they go only when destroy runs, checked
		// on both sides of controller.destroy().
		assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		controller.destroy();
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}
}
