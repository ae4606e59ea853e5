package com.quametec.wuwu_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.bean.LocInfo;
import com.quametec.wuwu_driver.util.SharedPrefUtil;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J15: filling in an order for a walk-up passenger from the menu's 补单 row.
 */
public class CreateOrderActivityTest extends BackendTestBase {

	@Test
	public void filledInOrderOpensTheMeterInStartMode() throws Exception {
		signIn();
		// the location LocationService saved
		LocInfo here = new LocInfo();
		here.lat = "32.045";
		here.lon = "118.785";
		here.addr = "江苏省南京市玄武区中山路18号";
		here.city = "南京市";
		SharedPrefUtil.setLocInfo(app(), here);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnLeft).performClick();
		main.findViewById(R.id.llMyNearly).performClick();
		Intent fill = waitForStarted(main);
		assertEquals(CreateOrderActivity.class.getName(), fill.getComponent().getClassName());

		CreateOrderActivity create = Robolectric.buildActivity(CreateOrderActivity.class, fill).setup().get();
		assertEquals(here.addr, ((EditText) create.findViewById(R.id.etLocation)).getText().toString());
		((EditText) create.findViewById(R.id.tvTel)).setText("13912345678");
		create.findViewById(R.id.btnCharge).performClick();
		Intent charge = waitForStarted(create);
		assertEquals(ChargeActivity.class.getName(), charge.getComponent().getClassName());
		assertTrue(charge.getBooleanExtra("charge", false));

		Map<String, String> order = server.order(charge.getStringExtra("order_id"));
		assertEquals("3", order.get("order_status"));
		assertEquals("1", order.get("driver_id"));
		assertEquals("13912345678", order.get("user_mobile"));
		assertEquals(here.addr, order.get("start_address"));
		assertEquals("118.785", order.get("loc_x"));
		assertEquals("32.045", order.get("loc_y"));
		ChargeActivity meter = Robolectric.buildActivity(ChargeActivity.class, charge).setup().get();
		assertEquals(View.VISIBLE, meter.findViewById(R.id.btnStart).getVisibility());
	}
}
