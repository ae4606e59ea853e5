package com.quametec.wuwu_driver;

/**
 * Values shared by the paged lists. The push keys live in help/Constants.
 */
public final class Constants {

	/**
	 * Rows asked for per page; PageRecorder counts the first page as full at this size.
	 */
	public static final int PAGE_SIZE = 10;
}
