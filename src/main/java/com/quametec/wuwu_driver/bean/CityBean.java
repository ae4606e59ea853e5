package com.quametec.wuwu_driver.bean;

/**
 * A city of the GetRegion list.
 */
public class CityBean {
	public String region_id;
	public String region_name;

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}
}
