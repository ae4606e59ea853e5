/*
 * Carries one order record used for commenting, holding addresses, buildings, fee, status fields
 * and the evaluate time and content, all as strings, plus a reply status and message.
 */
package com.quametec.wuwu_driver.bean;

import java.io.Serializable;

public class CommentOrderBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public data data;

    public String status;
    public String msg;

    /**
     * Success means status equals "1" exactly; a null status throws NullPointerException instead
     * of returning false.
     */
    public boolean ok() {
        return status.equals("1");
    }

    public class data {
        public String user_mobile;
        public String voice_msg;
        public String order_sn;
        public String create_time;
        public String end_address;
        public String start_address;
        public String order_status;
        public String kim;
        public String pay_type;
        public String total_fee;
        public String end_building;
        public String start_building;
        public String order_id;
        public String pay_status;
        public String evaluate_time;
        public String subscribe_time;
        public String order_type;
        public String end_time;
        public String evaluate_content;
    }

}
