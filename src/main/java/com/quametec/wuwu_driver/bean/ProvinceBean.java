package com.quametec.wuwu_driver.bean;

import java.util.List;

/**
 * A province of the GetRegion list with its cities (the answer's city_list).
 */
public class ProvinceBean {
	public String region_id;
	public String region_name;
	public List<CityBean> city_list;

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public List<CityBean> getCityBeans() {
		return city_list;
	}

	public void setCityBeans(List<CityBean> city_list) {
		this.city_list = city_list;
	}
}
