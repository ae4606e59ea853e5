/*
 * Carries a fare reply whose nested data object holds every price and fee as a string, plus
 * status, message and a user_coupon string.
 */
package com.quametec.wuwu_driver.bean;

import java.io.Serializable;

public class ChargeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public data data;

    public String status;
    public String msg;

    public boolean ok() {
        return status.equals("1");
    }

    public String user_coupon;

    /**
     * Numeric values stay strings, so callers must parse them before any arithmetic.
     */
    public class data {
        public String start_price;
        public String minute_price;
        public String kim_price;
        public String minute;
        public String current_fee;
        public String total_fee;
        public String kim_fee;
        public String extra_fee;
        public String kim;
        public String night_service_fee;
        public String minute_fee;
    }

}
