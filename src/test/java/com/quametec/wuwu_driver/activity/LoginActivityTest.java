/*
 * Drives the login screen with a typed phone number and password, then checks toasts, dialogs,
 * started screens and saved preferences against the server's driver table. Before each test the SD
 * card is reported as mounted. The login helper waits until the screen has written its region file
 * there before typing, so the click comes after that write. A refusal is checked by its toast, by
 * no started screen and by an empty stored driver id.
 */
package com.quametec.wuwu_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.bean.LocInfo;
import com.quametec.wuwu_driver.util.SharedPrefUtil;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher's login screen and logging in through it against the backend stand-in.
 */
public class LoginActivityTest extends BackendTestBase {

	/** Host part: the phone's SD card is mounted, so the login screen can save the region list. */
	@Before
	public void mountSdcard() {
		// Must be set before any screen is built, because the login helper waits on a file under
		// external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Opens the login screen, waits until it has saved the region list, types and taps 登录. */
	private LoginActivity login(String tel, String pwd) throws Exception {
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// This path under external storage is where the screen writes the region list, so
				// its existence is the readiness signal.
				return new File(Environment.getExternalStorageDirectory(), "taxis_driver/driverdb/citydata").exists();
			}
		});
		((EditText) activity.findViewById(R.id.edTel)).setText(tel);
		((EditText) activity.findViewById(R.id.edPwd)).setText(pwd);
		// Clears toasts from loading so that the toast read afterwards comes from this click.
		ShadowToast.reset();
		activity.findViewById(R.id.btnLogin).performClick();
		return activity;
	}

	@Test
	public void launcherOpensTheLoginFilledWithTheLastLogin() throws Exception {
		// signIn leaves the last login's phone and password saved, and the launcher's login screen
		// then shows them filled in.
		signIn();
		// Resolves the launcher activity from the manifest, which shows that the login screen is
		// the entry point.
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertEquals(DRIVER_PHONE, ((EditText) activity.findViewById(R.id.edTel)).getText().toString());
		assertEquals(DRIVER_PASSWORD, ((EditText) activity.findViewById(R.id.edPwd)).getText().toString());
	}

	@Test
	public void approvedDriverLogsInAndTheMapOpens() throws Exception {
		// the city of the last fix, which initCity looks up in the saved region list
		LocInfo here = new LocInfo();
		// The saved city is what the screen matches in the region list; here the server then
		// records city id 331 for the driver.
		here.city = "杭州市";
		SharedPrefUtil.setLocInfo(app(), here);
		LoginActivity activity = login(DRIVER_PHONE, DRIVER_PASSWORD);
		Intent next = waitForStarted(activity);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// The stored driver id must match the server's, and the phone and password are kept for
		// the next launch.
		assertEquals(server.driver(DRIVER_PHONE).get("driver_id"), SharedPrefUtil.getDriverId(activity));
		assertEquals(DRIVER_PHONE, SharedPrefUtil.getTel(activity));
		assertEquals(DRIVER_PASSWORD, SharedPrefUtil.getPwd(activity));
		// Profile fields from the login reply are stored as strings in the sp_name preferences,
		// the balance with two decimals.
		assertEquals("苏A12345", activity.getStringFromSP("sp_name", "plate_number"));
		assertEquals("4.5", activity.getStringFromSP("sp_name", "ratingbar"));
		assertEquals("500.00", activity.getStringFromSP("sp_name", "money_string"));
		assertEquals("1", server.driver(DRIVER_PHONE).get("work_status"));
		assertEquals("331", server.driver(DRIVER_PHONE).get("city_id"));
	}

	@Test
	public void screenAndServerRefuseBadLogins() throws Exception {
		// Each case is phone, password and expected toast: the first three cover an empty phone, a
		// ten-digit number and an empty password, and the last two are a wrong password and an
		// account under review at the server.
		String[][] cases = { { "", "123456", "手机号码不能为空！" }, { "1380000000", "123456", "请输入正确的电话号码" },
				{ DRIVER_PHONE, "", "密码不能为空！" }, { DRIVER_PHONE, "654321", "手机号或密码错误" },
				{ "13800000002", "123456", "您的账号正在审核中，请耐心等待" } };
		for (String[] c : cases) {
			LoginActivity activity = login(c[0], c[1]);
			assertEquals(c[2], waitForToast());
			// A refused login starts nothing and leaves the stored driver id empty.
			assertNull(shadowOf(activity).getNextStartedActivity());
			assertEquals("", SharedPrefUtil.getDriverId(activity));
		}
	}

	@Test
	public void aFailedLoginRequestClosesTheDialogAndSaysSo() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Changing the property after setup still redirects this login, because the address is
		// taken from the property when the request is made.
		System.setProperty("wuwu.server", server.baseUrl() + "down/"); // every request answers 404
		((EditText) activity.findViewById(R.id.edTel)).setText(DRIVER_PHONE);
		((EditText) activity.findViewById(R.id.edPwd)).setText(DRIVER_PASSWORD);
		activity.findViewById(R.id.btnLogin).performClick();
		// The progress dialog is up while the request is in flight, and the failure path must
		// dismiss it.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("加载失败，请检查您的网络", waitForToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void sessionOnAnotherPhoneOffersTheHotline() throws Exception {
		LoginActivity activity = login("13800000003", "123456");
		// Checks for dialog_message so the wait ends on the custom hotline dialog and not on the
		// progress dialog.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.dialog_message) != null;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString().contains("4000000000"));
		// The right button closes the dialog and dials the number shown in the message.
		dialog.findViewById(R.id.dialog_btn_right).performClick();
		assertFalse(dialog.isShowing());
		Intent call = shadowOf(activity).getNextStartedActivity();
		// ACTION_CALL dials at once, with a tel: URI for the same hotline.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		// The server still holds the other phone's device number, so the existing session is left
		// as it was.
		assertEquals("IMEI-OTHER-PHONE", server.driver("13800000003").get("device_num"));
	}
}
