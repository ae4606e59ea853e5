package com.quametec.wuwu_driver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;

import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.activity.MainActivity;
import com.quametec.wuwu_driver.bean.LocInfo;
import com.quametec.wuwu_driver.util.SharedPrefUtil;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The tracking service uploads fixes, watches the held order and saves the geocoded location.
 */
public class LocationServiceTest extends BackendTestBase {

	/** Host part: builds the service from its intent; its geocoder answers with this address. */
	public static LocationService create(Intent intent, String addressLine, String city) {
		// create() runs onCreate, so mSearch exists before its geocoder is stubbed.
		LocationService service = Robolectric.buildService(LocationService.class, intent).create().get();
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, addressLine);
		address.setLocality(city);
		// The shadow geocoder answers every reverse lookup with this one address, whatever the
		// coordinates, so the saved addr and city are the values passed in.
		shadowOf(service.mSearch.getGeocoder()).setFromLocation(Collections.singletonList(address));
		return service;
	}

	@Test
	public void eachFixIsUploadedAndSavedWithItsAddress() throws Exception {
		signIn();
		create(null, "江苏省南京市玄武区中山路18号", "南京市");

		fix(118.7850, 32.0450);
		// The upload and the geocoded save finish separately, so the wait needs both. 32.0450 is
		// expected to reach the server as "32.045".
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !SharedPrefUtil.getLocInfo(app()).addr.isEmpty() && "32.045".equals(server.driver(DRIVER_PHONE).get("loc_y"));
			}
		});
		// Checked only after the wait, because the server writes loc_x and loc_y in the same call.
		assertEquals("118.785", server.driver(DRIVER_PHONE).get("loc_x"));
		LocInfo saved = SharedPrefUtil.getLocInfo(app());
		assertEquals("江苏省南京市玄武区中山路18号", saved.addr);
		assertEquals("南京市", saved.city);
		assertEquals("32.045", saved.lat);
		assertEquals("118.785", saved.lon);
	}

	@Test
	public void aCancelledHeldOrderIsDroppedAndTheMapOpens() throws Exception {
		signIn();
		// Built without an intent or a stubbed geocoder; only the upload and the held-order check
		// matter here.
		Robolectric.buildService(LocationService.class).create();
		// an order still running is kept
		SharedPrefUtil.setIfHaveOrder(app(), true);
		SharedPrefUtil.setOrderId(app(), "1005");
		fix(118.7850, 32.0450);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "118.785".equals(server.driver(DRIVER_PHONE).get("loc_x"));
			}
		});
		// The upload landing does not show that the order check has answered. The pause gives it
		// time, so the asserts see a kept order rather than an unchecked one.
		Thread.sleep(500);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		assertTrue(SharedPrefUtil.getIfHaveOrder(app()));
		assertNull(shadowOf(app()).getNextStartedActivity());

		// a cancelled one (99) is dropped, reported, and the map opens
		SharedPrefUtil.setOrderId(app(), "1009");
		// A fix with a different longitude sets off another upload and another check of the order
		// now held, 1009.
		fix(118.7860, 32.0450);
		// A one-slot array lets the anonymous Callable keep the intent it takes from the queue,
		// which can't be read a second time.
		final Intent[] main = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (main[0] = shadowOf(app()).getNextStartedActivity()) != null;
			}
		});
		assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
		assertFalse(SharedPrefUtil.getIfHaveOrder(app()));
		assertEquals("", SharedPrefUtil.getOrderId(app()));
		assertEquals("抱歉,订单已经被取消", ShadowToast.getTextOfLatestToast());
	}
}
