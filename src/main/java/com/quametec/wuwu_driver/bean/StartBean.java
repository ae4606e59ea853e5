/*
 * Carries a start reply with an order_id, a status and message, and a nested record of fee strings
 * and car type.
 */
package com.quametec.wuwu_driver.bean;

import java.io.Serializable;

public class StartBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String order_id;
    public StartData data;

    public String status;
    public String msg;

    public boolean ok() {
        return status.equals("1");
    }

    /**
     * Unlike the other beans' nested records, this one declares its own serialVersionUID.
     */
    public class StartData implements Serializable {
        private static final long serialVersionUID = 1L;
        public String kim_fee;
        public String start_fee;
        public String minute_fee;
        public String car_type;
    }

}
