package com.quametec.wuwu_driver.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * Epoch milliseconds as local "yyyy-MM-dd HH:mm", e.g. 2015-06-01 08:30.
	 */
	public static String millToDate(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}

	/**
	 * Parses a "yyyy-MM-dd" date, as DialogUtil.showTimePicker writes it, into epoch
	 * milliseconds at local midnight. Empty or other text gives 0.
	 */
	public static long getLongTimes(String date) {
		if (date == null) {
			return 0;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
