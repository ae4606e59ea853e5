/*
 * Drives the password screens with typed text and clicks, then checks toasts, started intents and
 * the stored password on the server. tap clears ShadowToast first, so it returns only a toast
 * raised synchronously by that click, while waitForToast covers answers that arrive after a server
 * round trip. opened takes the next intent a screen started and builds the target from it, so each
 * flow chains login or settings, ForgetPwdActivity, then the second step. verifyPhone reads the
 * SMS code the server recorded, and login reports whether a fresh LoginActivity finishes or shows
 * a refusal.
 */
package com.quametec.wuwu_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.R;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Resetting a forgotten password (ForgetPwdActivity type "1", ForgetPwdTwoActivity) and changing
 * it (SetActivity, ForgetPwdActivity type "2", UpdatePwdActivity) against the backend stand-in.
 */
public class PasswordTest extends BackendTestBase {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the view and returns the toast it shows at once (null when none). */
	private static String tap(Activity activity, int id) {
		// Without this reset a click that shows nothing would still return an older toast instead
		// of null.
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Builds the screen that from opened, after checking it is that screen. */
	private static <T extends Activity> T opened(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns, so successive calls see starts in
		// order; the class-name check fails plainly if the tap opened a different screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** On ForgetPwdActivity: asks for the code for the driver's phone, types it and taps 下一步. */
	private void verifyPhone(ForgetPwdActivity forget) throws Exception {
		type(forget, R.id.edTel, DRIVER_PHONE);
		tap(forget, R.id.btnCode);
		assertEquals("验证码已发送", waitForToast());
		// The code comes from the server's codes table for the driver's phone; if several rows
		// match the last one is typed, and if none matches edCode stays empty and the null check
		// below fails.
		for (Map<String, String> row : server.table("codes")) {
			if (row.get("mobile").equals(DRIVER_PHONE)) {
				type(forget, R.id.edCode, row.get("code"));
			}
		}
		// A null result means the local checks passed and the screen moved on, which opened then
		// reads.
		assertNull(tap(forget, R.id.btnNext));
	}

	/** Logs the seeded driver in with pwd: null when the map opens, else the refusal shown. */
	private String login(String pwd) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edTel, DRIVER_PHONE);
		type(login, R.id.edPwd, pwd);
		tap(login, R.id.btnLogin);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Either outcome ends the wait: finishing means the login went through, a toast
				// means it was refused.
				return login.isFinishing() || ShadowToast.getLatestToast() != null;
			}
		});
		return login.isFinishing() ? null : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void forgottenPasswordIsResetAndTheNextLoginNeedsTheNewOne() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnPwd).performClick();
		ForgetPwdActivity forget = opened(login, ForgetPwdActivity.class);
		// Type "1" is the forgotten-password path; the settings path below passes "2" and leads to
		// UpdatePwdActivity instead of ForgetPwdTwoActivity.
		assertEquals("1", forget.getIntent().getStringExtra("type"));
		verifyPhone(forget);
		ForgetPwdTwoActivity two = opened(forget, ForgetPwdTwoActivity.class);
		type(two, R.id.etPwd, "abc123");
		tap(two, R.id.btnSubmit);
		assertEquals("密码重置成功", waitForToast());
		assertTrue(two.isFinishing());
		// Success closes the form and starts LoginActivity, so the driver has to sign in again.
		assertEquals(LoginActivity.class.getName(), shadowOf(two).getNextStartedActivity().getComponent().getClassName());
		assertEquals("abc123", server.driver(DRIVER_PHONE).get("password"));
		// The old password is now refused and the new one accepted, showing the change reached the
		// server's login check and not only the stored row.
		assertEquals("手机号或密码错误", login(DRIVER_PASSWORD));
		assertNull(login("abc123"));
	}

	@Test
	public void resetChecksPhoneCodeAndLength() throws Exception {
		Intent intent = new Intent(app(), ForgetPwdActivity.class).putExtra("type", "1");
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, intent).setup().get();
		// btnCode and btnNext word the same fault differently, so both are tapped at each stage,
		// and each field is filled only after its own message has been seen.
		assertEquals("请输入手机号码！", tap(forget, R.id.btnCode));
		assertEquals("手机号码不能为空！", tap(forget, R.id.btnNext));
		type(forget, R.id.edTel, "1380000");
		assertEquals("手机号码不正确，请重新输入！", tap(forget, R.id.btnCode));
		assertEquals("请输入正确的电话号码", tap(forget, R.id.btnNext));
		type(forget, R.id.edTel, DRIVER_PHONE);
		assertEquals("验证码不能为空！", tap(forget, R.id.btnNext));
		type(forget, R.id.edCode, "123456");
		// No code was issued for this phone, so the typed one is refused and no next screen is
		// started.
		assertEquals("验证码不正确，请重新输入！", tap(forget, R.id.btnNext));
		assertNull(shadowOf(forget).getNextStartedActivity());

		intent = new Intent(app(), ForgetPwdTwoActivity.class).putExtra("tel", DRIVER_PHONE);
		ForgetPwdTwoActivity two = Robolectric.buildActivity(ForgetPwdTwoActivity.class, intent).setup().get();
		assertEquals("密码不能为空！", tap(two, R.id.btnSubmit));
		type(two, R.id.etPwd, "12345");
		// The reset form takes 6 to 12 characters; 5 and 13 lie just outside, one on each side.
		assertEquals("密码不能少于6位，请重新输入！", tap(two, R.id.btnSubmit));
		type(two, R.id.etPwd, "1234567890123");
		assertEquals("密码不能大于12位，请重新输入！", tap(two, R.id.btnSubmit));
		assertFalse(two.isFinishing());
		// After every refusal the stored password is still the seeded one.
		assertEquals(DRIVER_PASSWORD, server.driver(DRIVER_PHONE).get("password"));
	}

	@Test
	public void passwordIsChangedFromTheSettingsAndTheNextLoginNeedsTheNewOne() throws Exception {
		signIn();
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.llPwd).performClick();
		ForgetPwdActivity forget = opened(set, ForgetPwdActivity.class);
		assertEquals("2", forget.getIntent().getStringExtra("type"));
		verifyPhone(forget);
		UpdatePwdActivity update = opened(forget, UpdatePwdActivity.class);
		type(update, R.id.etOldPwd, DRIVER_PASSWORD);
		// Three characters pass here because the change form allows 3 to 12, unlike the reset
		// form's 6 to 12.
		type(update, R.id.etnewPwd, "xyz");
		type(update, R.id.etOkPwd, "xyz");
		tap(update, R.id.btnUpdate);
		assertEquals("密码修改成功", waitForToast());
		assertTrue(update.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
		assertEquals("手机号或密码错误", login(DRIVER_PASSWORD));
		assertNull(login("xyz"));
	}

	@Test
	public void changeChecksTheFieldsAndTheOldPassword() throws Exception {
		signIn();
		UpdatePwdActivity update = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
		assertEquals("旧密码不能为空！", tap(update, R.id.btnUpdate));
		type(update, R.id.etOldPwd, "000000");
		assertEquals("新密码不能为空！", tap(update, R.id.btnUpdate));
		type(update, R.id.etnewPwd, "ab");
		assertEquals("确认密码不能为空！", tap(update, R.id.btnUpdate));
		type(update, R.id.etOkPwd, "abc");
		// Mismatch is checked before length: "ab" against "abc" gets the mismatch message, and
		// only the matching pair "ab" reaches the length check.
		assertEquals("确认密码和新密码不一致", tap(update, R.id.btnUpdate));
		type(update, R.id.etOkPwd, "ab");
		assertEquals("请输入3-12位的密码", tap(update, R.id.btnUpdate));
		type(update, R.id.etnewPwd, "abc");
		type(update, R.id.etOkPwd, "abc");
		tap(update, R.id.btnUpdate);
		// Only a well-formed request reaches the server, which refuses it because the typed old
		// password is wrong; the form stays open.
		assertEquals("原密码错误", waitForToast());
		assertFalse(update.isFinishing());
		assertEquals(DRIVER_PASSWORD, server.driver(DRIVER_PHONE).get("password"));
	}
}
