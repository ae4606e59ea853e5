/*
 * Persists the driver app's session and order state in Android SharedPreferences through static
 * setter/getter pairs. Each pair opens the same preference file with Context.MODE_PRIVATE and
 * reads or writes one key there. Most values live in a file named after their own key constant,
 * but the ORDER_TYPE file also holds the order status and the notice flag, and the first-login
 * flag uses the default preferences. Getters fall back to an empty string or false when nothing is
 * stored, so callers test for blank strings rather than null, as checkLogin does with getDriverId.
 * Every write uses commit, which writes synchronously before the call returns.
 */
package com.quametec.wuwu_driver.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quametec.wuwu_driver.bean.LocInfo;

public class SharedPrefUtil {
	public static final String SP_NAME = "sp_name";
	// 定位信息的相关字段
	public static final String LOC_LAT = "loc_lat";
	public static final String LOC_LNG = "loc_lng";
	public static final String ADDR = "addr";
	public static final String CITY = "city";
	// 当前城市
	public static final String CITY_NAME = "city_name";
	/**
	 * Key in the app's default preferences rather than a named file; an absent entry counts as
	 * first use (see isFistLogin).
	 */
	public static final String IS_FIRST_LOGIN = "is_first_login";
	public static final String PLATE_NUMBER = "plate_number";
	public static final String TEL = "tel";
	/**
	 * Also serves as the name of the preference file that holds the order status and the notice
	 * flag.
	 */
	public static final String ORDER_TYPE = "order_type";
	public static final String RATINGBAR = "ratingbar";
	public static final String DRIVER_TYPE = "driver_type";
	/**
	 * Used as both file name and key; a non-blank value stored here is what checkLogin treats as
	 * logged in.
	 */
	public static final String DRIVER_ID = "driver_id";
	public static final String PWD = "pwd";
	public static final String MOBILE = "mobile";
	public static final String IDCARD = "idcard";
	public static final String MONEY_STRING = "money_string";
	public static final String START_FEE = "start_fee";
	public static final String MINUTE_FEE = "minute_fee";
	public static final String KIM_FEE = "kim_fee";
	// 订单id
	public static final String ORDER_ID = "order_id";

	/** 定位信息 **/
	public static void setLocInfo(Context context, LocInfo loc) {
		// All four location fields share the file locinfo, so getLocInfo reads back the set
		// written by the last setLocInfo.
		SharedPreferences sp = context.getSharedPreferences("locinfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		// Fields are stored as given, with no blank-to-empty mapping; a null field counts as
		// removing the key, so getLocInfo returns an empty string for it. Note that loc.lon goes
		// under LOC_LNG.
		e.putString(LOC_LAT, loc.lat);
		e.putString(LOC_LNG, loc.lon);
		e.putString(ADDR, loc.addr);
		e.putString(CITY, loc.city);
		e.commit();
	}

	public static LocInfo getLocInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("locinfo",
				Context.MODE_PRIVATE);
		// Builds a new LocInfo on each call; any field never stored comes back as an empty string,
		// not null.
		LocInfo loc = new LocInfo();
		loc.lat = sp.getString(LOC_LAT, "");
		loc.lon = sp.getString(LOC_LNG, "");
		loc.addr = sp.getString(ADDR, "");
		loc.city = sp.getString(CITY, "");
		return loc;
	}

	/** ---- 当前城市 ---- */
	public static void setCityName(Context context, String cityName) {
		SharedPreferences sp = context.getSharedPreferences(CITY_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		// Blank input, as judged by StringUtil.isBlank, is stored as an empty string, so a getter
		// cannot tell a cleared value from one never set.
		e.putString(CITY_NAME, StringUtil.isBlank(cityName) ? "" : cityName);
		e.commit();
	}

	public static String getCityName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CITY_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(CITY_NAME, "");
	}

	/** 记录当前订单的id **/
	public static void setOrderId(Context context, String order_id) {
		SharedPreferences sp = context.getSharedPreferences(ORDER_ID,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		// Stored as given; a null id counts as removing the key, and getOrderId then returns an
		// empty string.
		e.putString(ORDER_ID, order_id);
		e.commit();
	}

	/**
	 * @return 若有返回则为订单id，若无，返回空字符串
	 */
	public static String getOrderId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(ORDER_ID,
				Context.MODE_PRIVATE);
		return sp.getString(ORDER_ID, "");
	}

	/** 是否有订单在进行中 **/
	public static void setIfHaveOrder(Context context, boolean isHavingOrder) {
		// Uses its own file with a literal key; the getter defaults to false, so no order counts
		// as in progress until true is stored.
		SharedPreferences sp = context.getSharedPreferences("if_having_order",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("isHavingOrder", isHavingOrder);
		e.commit();
	}

	/**
	 * @return true,表示有订单在进行中
	 */
	public static boolean getIfHaveOrder(Context context) {
		SharedPreferences sp = context.getSharedPreferences("if_having_order",
				Context.MODE_PRIVATE);
		return sp.getBoolean("isHavingOrder", false);
	}

	/** 订单类型 **/
	public static void setOrderType(Context context, String orderType) {
		SharedPreferences sp = context.getSharedPreferences(ORDER_TYPE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(ORDER_TYPE, StringUtil.isBlank(orderType) ? "" : orderType);
		e.commit();
	}

	public static String getOrderType(Context context) {
		SharedPreferences sp = context.getSharedPreferences(ORDER_TYPE,
				Context.MODE_PRIVATE);
		return sp.getString(ORDER_TYPE, "");
	}

	// 订单的状态
	public static void setOderStatus(Context context, String orderStatus) {
		// The status shares the ORDER_TYPE file but has its own key, order_status, which
		// getOderStatus must read with the same literal.
		SharedPreferences sp = context.getSharedPreferences(ORDER_TYPE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString("order_status", orderStatus);
		e.commit();
	}

	public static String getOderStatus(Context context) {
		SharedPreferences sp = context.getSharedPreferences(ORDER_TYPE,
				Context.MODE_PRIVATE);
		return sp.getString("order_status", "");

	}

	// 是否有新通知
	public static void setIfHaveNotice(Context context, boolean flag) {
		// The notice flag is also kept in the ORDER_TYPE file, under the literal key havenotive,
		// which getIfHaveNotice must match.
		SharedPreferences sp = context.getSharedPreferences(ORDER_TYPE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("havenotive", flag);
		e.commit();
	}

	public static boolean getIfHaveNotice(Context context) {
		SharedPreferences sp = context.getSharedPreferences(ORDER_TYPE,
				Context.MODE_PRIVATE);
		return sp.getBoolean("havenotive", false);
	}

	/** ---- 司机id ---- */
	public static void setDriverId(Context context, String driverId) {
		SharedPreferences sp = context.getSharedPreferences(DRIVER_ID,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		// A blank driver id is stored as an empty string, which checkLogin then reads as logged
		// out.
		e.putString(DRIVER_ID, StringUtil.isBlank(driverId) ? "" : driverId);
		e.commit();
	}

	public static String getDriverId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(DRIVER_ID,
				Context.MODE_PRIVATE);
		return sp.getString(DRIVER_ID, "");
	}

	/** ---- 手机号 ---- */
	public static void setTel(Context context, String tel) {
		SharedPreferences sp = context.getSharedPreferences(TEL,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		// Same blank-to-empty mapping as the other string setters; getTel returns an empty string
		// afterwards.
		e.putString(TEL, StringUtil.isBlank(tel) ? "" : tel);
		e.commit();
	}

	/**
	 * @return 若有返回则为手机号，若无，返回空字符串
	 */
	public static String getTel(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TEL,
				Context.MODE_PRIVATE);
		return sp.getString(TEL, "");
	}

	/** ---- 登陆密码 ---- */
	public static void setPwd(Context context, String pwd) {
		SharedPreferences sp = context.getSharedPreferences(PWD,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(PWD, StringUtil.isBlank(pwd) ? "" : pwd);
		e.commit();
	}

	/**
	 * @return 若有返回则为密码，若无，返回空字符串
	 */
	public static String getPwd(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PWD,
				Context.MODE_PRIVATE);
		return sp.getString(PWD, "");
	}

	/** ---- 登陆号码 ---- */
	public static void setMobile(Context context, String mobile) {
		SharedPreferences sp = context.getSharedPreferences(MOBILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(MOBILE, StringUtil.isBlank(mobile) ? "" : mobile);
		e.commit();
	}

	/**
	 * @return 若有返回则为登陆号码，若无，返回空字符串
	 */
	public static String getMobile(Context context) {
		SharedPreferences sp = context.getSharedPreferences(MOBILE,
				Context.MODE_PRIVATE);
		return sp.getString(MOBILE, "");
	}

	/** ---- 司机类型 ---- */
	public static void setDriverType(Context context, String driverType) {
		SharedPreferences sp = context.getSharedPreferences(DRIVER_TYPE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(DRIVER_TYPE, StringUtil.isBlank(driverType) ? "" : driverType);
		e.commit();
	}

	public static String getDriverType(Context context) {
		SharedPreferences sp = context.getSharedPreferences(DRIVER_TYPE,
				Context.MODE_PRIVATE);
		return sp.getString(DRIVER_TYPE, "");
	}

	/** 是否为第一次使用 **/
	public static boolean isFistLogin(Context ctx) {
		// Defaults to true, so a fresh install reports first use until setFistLogined stores
		// false.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		return sp.getBoolean(IS_FIRST_LOGIN, true);
	}

	/** 设置第一次使用 **/
	public static void setFistLogined(Context ctx, boolean islogin) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor e = sp.edit();
		// Stores the flag as given; passing true makes isFistLogin report first use again.
		e.putBoolean(IS_FIRST_LOGIN, islogin);
		e.commit();
	}

	/** 清除用户 **/
	public static void clearUserBean(Context ctx) {
		// Removes only the driver id key. Telephone, password and mobile stay in their own files,
		// and after this call checkLogin returns false.
		SharedPreferences sp = ctx.getSharedPreferences(DRIVER_ID,
				Context.MODE_PRIVATE);
		sp.edit().remove(DRIVER_ID).commit();
	}

	// 清除登陆密码
	public static void clearPwd(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(PWD,
				Context.MODE_PRIVATE);
		sp.edit().remove(PWD).commit();
	}

	// 清除手机号
	public static void clearTel(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(TEL,
				Context.MODE_PRIVATE);
		sp.edit().remove(TEL).commit();
	}

	/** 判断是否登录 **/
	public static boolean checkLogin(Context context) {
		// Logged in means a non-blank stored driver id. Because getDriverId defaults to an empty
		// string, a missing id yields false.
		String driverId = getDriverId(context);
		if (!StringUtil.isBlank(driverId)) {
			return true;
		} else {
			return false;
		}
	}

}
