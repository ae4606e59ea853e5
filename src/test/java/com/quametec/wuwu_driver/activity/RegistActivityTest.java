/*
 * Fills RegistActivity field by field, drives its pickers and checks each submit's toast and the
 * driver row the server stores. Pickers are separate activities started for a result: openPicker
 * builds the one the form asked for from the captured intent, and back feeds its result code and
 * intent to the form through receiveResult in place of the system's own return. The date picker is
 * a dialog driven through its WheelView items. The first test follows one full application and the
 * refused login after it; the last walks the checks in the order the form applies them, fixing one
 * fault at a time.
 */
package com.quametec.wuwu_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.util.DateUtil;
import com.quametec.wuwu_driver.util.datetime.WheelView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Applying as a driver on RegistActivity, with SelectCity, TipDialog, BankDialog and the date
 * picker, against the backend stand-in.
 */
public class RegistActivityTest extends BackendTestBase {

	/**
	 * This phone has no driver row until an application succeeds; the last test relies on it
	 * staying absent.
	 */
	private static final String NEW_PHONE = "13900001234";

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of SelectCity's rows as they are drawn. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds each row fresh, so the texts come from the
			// adapter even before the list is laid out.
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.city_list_item_text)).getText().toString());
		}
		return rows;
	}

	private static void tap(ListView list, int position) {
		// Passing a freshly built row lets performItemClick reach the item-click listener without
		// layout; the position doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Taps the form's row that opens a picker and builds the picker from the request. */
	private static Activity openPicker(Activity regist, int rowId) throws Exception {
		regist.findViewById(rowId).performClick();
		Intent request = shadowOf(regist).getNextStartedActivityForResult().intent;
		// The picker class is read from the request's component, so one helper serves SelectCity,
		// TipDialog and BankDialog; asSubclass throws ClassCastException for a class that is not
		// an Activity.
		return Robolectric.buildActivity(Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class),
				request).setup().get();
	}

	/** Hands the finished picker's answer back to the form, as Android does. */
	private static void back(Activity regist, Activity picker) {
		assertTrue(picker.isFinishing());
		// The picker's own intent is the request receiveResult matches against the form's pending
		// starts; the picker must already be finishing, as a real result only follows finish.
		shadowOf(regist).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** In SelectCity: waits for the provinces, taps one, then one of its cities. */
	private static void pickCity(Activity regist, int province, int city) throws Exception {
		final Activity select = openPicker(regist, R.id.tvCity);
		final ListView provinces = (ListView) select.findViewById(R.id.provice_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The provinces come from a request, so the list has no adapter until it answers
				// and an earlier tap would fail.
				return provinces.getAdapter() != null;
			}
		});
		tap(provinces, province);
		tap((ListView) select.findViewById(R.id.city_list), city);
		back(regist, select);
	}

	/** Taps the row at position in TipDialog or BankDialog. */
	private static void pickRow(Activity regist, int rowId, int position) throws Exception {
		Activity picker = openPicker(regist, rowId);
		tap((ListView) picker.findViewById(R.id.listview), position);
		back(regist, picker);
	}

	/** Asks for the SMS code and returns the one the server made for the phone. */
	private String requestCode(RegistActivity regist) throws Exception {
		ShadowToast.reset();
		regist.findViewById(R.id.btnCode).performClick();
		assertEquals("验证码已发送", waitForToast());
		for (Map<String, String> row : server.table("codes")) {
			// The code is matched on the phone now in etTel; if the server stored none for it the
			// method throws AssertionError.
			if (row.get("mobile").equals(text(regist, R.id.etTel))) {
				return row.get("code");
			}
		}
		throw new AssertionError("no code");
	}

	private static String submit(Activity regist) {
		ShadowToast.reset();
		regist.findViewById(R.id.btnSubmit).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void applicationIsKeptUnderReviewAndItsLoginRefused() throws Exception {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(regist, R.id.etTel, NEW_PHONE);
		String code = requestCode(regist);
		// The button shows the seconds left followed by 秒内有效; stripping that suffix leaves the
		// number, which must be above 55 right after sending.
		int left = Integer.parseInt(text(regist, R.id.btnCode).replace("秒内有效", ""));
		assertTrue(left > 55);
		// Advancing the main looper one second runs one countdown tick, so the label drops by
		// exactly one and the button stays unclickable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals((left - 1) + "秒内有效", text(regist, R.id.btnCode));
		assertFalse(regist.findViewById(R.id.btnCode).isClickable());
		// Sixty more seconds run the countdown out, after which the label and clickability are
		// restored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("发送验证码", text(regist, R.id.btnCode));
		assertTrue(regist.findViewById(R.id.btnCode).isClickable());

		// SelectCity: the provinces, then the tapped one's cities; the province gives the plate prefix
		Activity select = openPicker(regist, R.id.tvCity);
		final ListView provinces = (ListView) select.findViewById(R.id.provice_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return provinces.getAdapter() != null;
			}
		});
		assertEquals("[江苏, 浙江, 北京]", rows(provinces).toString());
		// Position 1 is the second province; tapping it fills city_list with that province's
		// cities.
		tap(provinces, 1);
		ListView cities = (ListView) select.findViewById(R.id.city_list);
		assertEquals("[杭州, 宁波]", rows(cities).toString());
		tap(cities, 1);
		back(regist, select);
		// The form joins province and city names, and takes the plate prefix from the province
		// alone.
		assertEquals("浙江宁波", text(regist, R.id.tvCity));
		assertEquals("浙", text(regist, R.id.tv_number_prefix));

		// Positions are zero-based rows of the picker's list; row 3 gives this text and, in the
		// stored row below, type 3 and car_model 2, and bank row 5 gives bank_type 6.
		pickRow(regist, R.id.tvCarType, 3);
		assertEquals("VIP专车 商务型", text(regist, R.id.tvCarType));
		pickRow(regist, R.id.tvBankType, 5);
		assertEquals("招商银行", text(regist, R.id.tvBankType));

		// the date picker: two years on, 15 June
		regist.findViewById(R.id.tvPeroid).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView year = (WheelView) picker.findViewById(R.id.year);
		// The year moves relative to the wheel's starting item, so adding 2 gives two years after
		// the current one; month and day items are zero-based, so 5 and 14 give 06 and 15.
		year.setCurrentItem(year.getCurrentItem() + 2);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(5);
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(14);
		picker.findViewById(R.id.btn_datetime_sure).performClick();
		// The expected text uses the current year the same way, so the check holds whenever the
		// test runs.
		String validity = (Calendar.getInstance().get(Calendar.YEAR) + 2) + "-06-15";
		assertEquals(validity, text(regist, R.id.tvPeroid));

		type(regist, R.id.etCode, code);
		type(regist, R.id.etTrueName, "陈立");
		type(regist, R.id.etIdCard, "330102199001011234");
		// The plate is typed without its prefix; the stored plate_number shows the form prepends
		// the province character.
		type(regist, R.id.etCarNumber, "A12345");
		type(regist, R.id.etDriverNum, "330102199001011234");
		type(regist, R.id.etAge, "6");
		type(regist, R.id.etLinkAddr, "宁波市海曙区");
		type(regist, R.id.etBank, "4111111111111111");
		// The immediate toast is ignored here; the answer arrives after the server round trip and
		// is awaited below.
		submit(regist);
		assertEquals("申请已提交，请等待审核", waitForToast());
		assertTrue(regist.isFinishing());

		Map<String, String> driver = server.driver(NEW_PHONE);
		assertEquals("0", driver.get("status"));
		assertEquals("陈立", driver.get("real_name"));
		assertEquals("浙A12345", driver.get("plate_number"));
		assertEquals("332", driver.get("city_id"));
		assertEquals("3", driver.get("type"));
		assertEquals("2", driver.get("car_model"));
		assertEquals("6", driver.get("bank_type"));
		// license_validity is stored as the millisecond value DateUtil.getLongTimes gives for the
		// picked date.
		assertEquals(String.valueOf(DateUtil.getLongTimes(validity)), driver.get("license_validity"));
		// No log line may contain the ID card or bank card number typed above.
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
			assertFalse(log.msg, log.msg.contains("330102199001011234") || log.msg.contains("4111111111111111"));
		}

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edTel, NEW_PHONE);
		type(login, R.id.edPwd, "123456");
		ShadowToast.reset();
		login.findViewById(R.id.btnLogin).performClick();
		// Only the word 审核 is required, so the rest of the refusal text may change.
		assertTrue(waitForToast().contains("审核"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void aFailedRegionRequestClosesTheDialogAndSaysSo() throws Exception {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// A base under down/ answers every request with 404; it is set before the picker opens so
		// the region request goes there.
		System.setProperty("wuwu.server", server.baseUrl() + "down/"); // every request answers 404
		ShadowToast.reset();
		Activity select = openPicker(regist, R.id.tvCity);
		assertEquals("加载失败，请检查您的网络", waitForToast());
		// After the failure the dialog is closed but SelectCity stays open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(select.isFinishing());
	}

	@Test
	public void eachCheckRefusesItsBadInput() throws Exception {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		ShadowToast.reset();
		// These taps raise their toast synchronously, so the latest toast is read without waiting.
		regist.findViewById(R.id.btnCode).performClick();
		assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.etTel, "1390000");
		regist.findViewById(R.id.btnCode).performClick();
		assertEquals("手机号码不正确，请重新输入！", ShadowToast.getTextOfLatestToast());

		// With the short phone still typed, submit words the fault differently from the code
		// button.
		assertEquals("请输入正确的电话号码", submit(regist));
		type(regist, R.id.etTel, "");
		assertEquals("手机号码不能为空！", submit(regist));
		type(regist, R.id.etTel, NEW_PHONE);
		assertEquals("验证码不能为空！", submit(regist));
		String code = requestCode(regist);
		type(regist, R.id.etCode, code + "9");
		assertEquals("验证码不正确，请重新输入！", submit(regist));
		type(regist, R.id.etCode, code);
		type(regist, R.id.etTrueName, "陈立1");
		assertEquals("真实姓名不能输入数字", submit(regist));
		type(regist, R.id.etTrueName, "陈立");
		assertEquals("身份证不能为空！", submit(regist));
		// The 14-digit ID passes the empty check; the plate is checked before the ID's format, so
		// the plate error comes first.
		type(regist, R.id.etIdCard, "33010219900101");
		type(regist, R.id.etCarNumber, "A12345");
		assertEquals("您的车牌号输入不正确！", submit(regist));
		type(regist, R.id.etCarNumber, "浙A12345");
		assertEquals("请输入正确的身份证号", submit(regist));
		// An 18-character ID ending in X is accepted, moving the check on to the empty licence
		// number.
		type(regist, R.id.etIdCard, "33010219900101123X");
		assertEquals("请输入正确的驾驶证号", submit(regist));
		type(regist, R.id.etDriverNum, "330102199001011234");
		assertEquals("请选择城市", submit(regist));
		pickCity(regist, 1, 0);
		// Once a city is picked the plate typed without prefix passes, since the next message
		// concerns the bank card.
		type(regist, R.id.etCarNumber, "A12345");
		assertEquals("银行卡号不能为空", submit(regist));
		// The bank type is checked before the number's format: this number is refused only after a
		// type is picked.
		type(regist, R.id.etBank, "4111111111111112");
		assertEquals("请选择银行卡类型", submit(regist));
		pickRow(regist, R.id.tvBankType, 0);
		assertEquals("银行卡号不正确", submit(regist));
		// None of the refused submits created a driver row for the phone.
		assertNull(server.driver(NEW_PHONE));
	}
}
