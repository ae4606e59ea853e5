/*
 * Carries a list of order records, each holding addresses, fees, car model, pay and order status,
 * subscribe fields and times, all as strings, plus a reply status and message.
 */
package com.quametec.wuwu_driver.bean;

import java.io.Serializable;
import java.util.List;

public class MyOrderBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<data> data;

    public String status;
    public String msg;

    /**
     * Success is the exact string "1"; a null status throws NullPointerException.
     */
    public boolean ok() {
        return status.equals("1");
    }

    /**
     * This is a non-static inner class, so each instance keeps a reference to an enclosing
     * MyOrderBean.
     */
    public class data {
        public String user_mobile;
        public String start_fee;
        public String voice_msg;
        public String order_sn;
        public String end_address;
        public String start_address;
        public String extra_fee;
        public String car_model;
        public String pay_type;
        public String order_status;
        public String total_fee;
        public String end_building;
        public String start_building;
        public String order_id;
        public String pay_status;
        public String subscribe_time;
        public String order_type;
        public String create_time;
        public String is_subscribe;

    }

}
