/*
 * Three independent Robolectric checks. StringUtil's validators take valid input and refuse near
 * misses. A date set in DialogUtil's picker is parsed back by DateUtil. PageRecorder's offset and
 * first-page state follow PAGE_SIZE.
 */
package com.quametec.wuwu_driver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.quametec.wuwu_driver.Constants;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.help.PageRecorder;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The rules the later jobs rest on: RegistActivity's form checks, the date the picker writes and
 * DateUtil reads back, and the list paging by PAGE_SIZE.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void registrationChecksAcceptGoodInputAndRefuseBad() {
		assertTrue(StringUtil.isMobileNum("13800000001"));
		// A second digit of 2 is refused, as is a 10-digit number.
		assertFalse(StringUtil.isMobileNum("12800000001"));
		assertFalse(StringUtil.isMobileNum("1380000000"));

		// The 18-character form with a final X and the 15-digit form both pass; 17 digits fail.
		assertTrue(StringUtil.isCard("11010519491231002X"));
		assertTrue(StringUtil.isCard("110105491231002"));
		assertFalse(StringUtil.isCard("11010519491231002"));

		// A leading Chinese character, a letter and five more characters pass. Without the leading
		// character, or with only four digits, the plate fails.
		assertTrue(StringUtil.driverNumType("苏A12345"));
		assertFalse(StringUtil.driverNumType("AA12345"));
		assertFalse(StringUtil.driverNumType("苏A1234"));

		assertTrue(StringUtil.checkBankCard("4111111111111111"));
		// Changing only the last digit fails, and a letter anywhere fails.
		assertFalse(StringUtil.checkBankCard("4111111111111112"));
		assertFalse(StringUtil.checkBankCard("41111111a1111111"));

		assertTrue(StringUtil.isBlank("  "));
		// 18 characters become the first four, ten asterisks and the last four.
		assertEquals("3301**********1234", StringUtil.CardConvert("330106199001011234"));
	}

	@Test
	public void datePickerWritesWhatDateUtilReadsBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView tv = new TextView(activity);
		tv.setText("2018-03-31");
		DialogUtil.showTimePicker(activity, tv, true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The user turns the month wheel to February (NumberPicker's own path for a turn).
		ReflectionHelpers.callInstanceMethod(dialog.findViewById(R.id.month), "setValueInternal",
				ClassParameter.from(int.class, 1), ClassParameter.from(boolean.class, true));
		// Confirming writes the picked date into the TextView in yyyy-MM-dd form.
		dialog.findViewById(R.id.btn_datetime_sure).performClick();

		// February has no 31st: the day wheel shrinks to the month's last day.
		assertEquals("2018-02-28", tv.getText().toString());
		Calendar c = Calendar.getInstance();
		// getLongTimes parses the text back to millis. Year, month and day are checked, and empty
		// text gives 0.
		c.setTimeInMillis(DateUtil.getLongTimes(tv.getText().toString()));
		assertEquals(2018, c.get(Calendar.YEAR));
		assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
		assertEquals(28, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(0, DateUtil.getLongTimes(""));
		// millToDate adds hours and minutes, so the parsed date shows as 00:00.
		assertEquals("2018-02-28 00:00", DateUtil.millToDate(c.getTimeInMillis()));
	}

	@Test
	public void pageRecorderCountsOffsetsAndFirstPageByPageSize() {
		PageRecorder recorder = new PageRecorder();
		// nextFrom is the count of items taken so far, starting at 0.
		assertEquals(0, recorder.nextFrom());
		// PAGE_SIZE - 1 items is still short of a full page. One more makes a full page, so the
		// list is no longer on its first page and nextFrom equals PAGE_SIZE.
		recorder.inc(Constants.PAGE_SIZE - 1);
		assertTrue(recorder.isFirstPage());
		recorder.inc(1);
		assertFalse(recorder.isFirstPage());
		assertEquals(Constants.PAGE_SIZE, recorder.nextFrom());
		// reset sets the count back to zero.
		recorder.reset();
		assertEquals(0, recorder.nextFrom());
	}
}
