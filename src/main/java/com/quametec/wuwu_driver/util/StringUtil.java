package com.quametec.wuwu_driver.util;

import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * True for null, "" and text of spaces only.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 手机号码: 11 digits, starting 13 to 19.
	 */
	public static boolean isMobileNum(String mobile) {
		return mobile != null && Pattern.matches("1[3-9]\\d{9}", mobile);
	}

	/**
	 * 身份证号 (also used for the driving licence number): 15 digits, or 17 digits followed by a
	 * digit or X.
	 */
	public static boolean isCard(String card) {
		return card != null && Pattern.matches("\\d{15}|\\d{17}[\\dXx]", card);
	}

	/**
	 * 车牌号: a province character, a letter, then 5 letters or digits, e.g. 浙A12345.
	 */
	public static boolean driverNumType(String carNumber) {
		return carNumber != null
				&& Pattern.matches("[\\u4e00-\\u9fa5][A-Za-z][A-Za-z0-9]{5}", carNumber);
	}

	/**
	 * 银行卡号: digits only, passing the Luhn check (from the right, every second digit is
	 * doubled, 9 taken off when over 9; the sum ends in 0).
	 */
	public static boolean checkBankCard(String cardId) {
		if (cardId == null || !Pattern.matches("\\d{2,}", cardId)) {
			return false;
		}
		int sum = 0;
		boolean doubled = false;
		for (int i = cardId.length() - 1; i >= 0; i--) {
			int d = cardId.charAt(i) - '0';
			if (doubled) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			doubled = !doubled;
		}
		return sum % 10 == 0;
	}

	/**
	 * 身份证号隐藏: keeps the first 4 and last 4 characters and puts * for each one between, e.g.
	 * 330106199001011234 becomes 3301**********1234. Null or 8 characters and fewer come back
	 * as they are.
	 */
	public static String CardConvert(String card) {
		if (card == null || card.length() <= 8) {
			return card;
		}
		StringBuilder sb = new StringBuilder(card.substring(0, 4));
		for (int i = 4; i < card.length() - 4; i++) {
			sb.append('*');
		}
		sb.append(card.substring(card.length() - 4));
		return sb.toString();
	}
}
