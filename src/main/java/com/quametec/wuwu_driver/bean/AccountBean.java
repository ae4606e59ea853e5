/*
 * Carries an account reply: a money string, a list of entry records, and a status and message.
 */
package com.quametec.wuwu_driver.bean;

import java.io.Serializable;
import java.util.List;

public class AccountBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String money;

    public List<Accountdata> data;

    public String status;
    public String msg;

    /**
     * Matches "1" exactly, so a null status throws NullPointerException.
     */
    public boolean ok() {
        return status.equals("1");
    }

    public class Accountdata {

        public String create_time;
        public String account_type;
        public String id;
        public String remark;
        public String account_price;
    }

}
