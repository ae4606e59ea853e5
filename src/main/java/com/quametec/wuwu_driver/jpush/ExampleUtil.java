package com.quametec.wuwu_driver.jpush;

public class ExampleUtil {

	/**
	 * True for null, "" and text of spaces only.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
