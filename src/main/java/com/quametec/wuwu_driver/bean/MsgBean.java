/*
 * Carries one data record of five string fields (platform, cur, notice, garde and history), plus a
 * reply status and message.
 */
package com.quametec.wuwu_driver.bean;

import java.io.Serializable;

public class MsgBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public data data;

    public String status;
    public String msg;

    public boolean ok() {
        return status.equals("1");
    }

    public class data {
        public String platform;
        public String cur;
        public String notice;
        public String garde;
        public String history;
    }

}
