/*
 * Carries one order record holding addresses, buildings, fees, pay and order status, and subscribe
 * and end times, all as strings, plus a reply status and message.
 */
package com.quametec.wuwu_driver.bean;

import java.io.Serializable;

public class OrderBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public data data;

    public String status;
    public String msg;

    public boolean ok() {
        return status.equals("1");
    }

    /**
     * Unlike the list beans, data here is a single object, so callers read its fields directly.
     */
    public class data {

        public String extra_fee;
        public String kim;
        public String voice_msg;
        public String order_sn;
        public String end_address;
        public String start_address;
        public String order_status;
        public String total_fee;
        public String pay_type;
        public String end_building;
        public String start_building;
        public String order_id;
        public String pay_status;
        public String subscribe_time;
        public String order_type;
        public String end_time;
        public String user_mobile;
        public String create_time;
        public String is_subscribe;

    }

}
