package com.quametec.wuwu_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.util.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J2: logging in through the login screen against the backend stand-in.
 */
public class LoginActivityTest extends BackendTestBase {

	private LoginActivity login(String tel, String pwd) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edTel)).setText(tel);
		((EditText) activity.findViewById(R.id.edPwd)).setText(pwd);
		activity.findViewById(R.id.btnLogin).performClick();
		return activity;
	}

	@Test
	public void approvedDriverLogsInAndTheMapOpens() throws Exception {
		LoginActivity activity = login("13800000001", "123456");
		Intent next = waitForStarted(activity);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(server.driver("13800000001").get("driver_id"), SharedPrefUtil.getDriverId(activity));
		assertEquals("13800000001", SharedPrefUtil.getTel(activity));
		assertEquals("123456", SharedPrefUtil.getPwd(activity));
		assertEquals("1", server.driver("13800000001").get("work_status"));
	}

	@Test
	public void wrongPasswordShowsTheServersRefusal() throws Exception {
		login("13800000001", "654321");
		assertTrue(waitForToast().contains("密码"));
	}
}
