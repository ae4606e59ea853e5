package com.quametec.wuwu_driver.bean;

/**
 * One withdrawal, read by Gson from WithdrawList. create_time is epoch seconds as text; status
 * "0" under review, "1" passed, "2" refused.
 */
public class CashEntity {
	private String create_time;
	private String money;
	private String status;

	public String getCreate_time() {
		return create_time;
	}

	public String getMoney() {
		return money;
	}

	public String getStatus() {
		return status;
	}
}
