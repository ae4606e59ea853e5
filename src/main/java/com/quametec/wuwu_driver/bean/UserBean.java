/*
 * Carries a user reply with code, invite_code, image, status and message at the top level, and a
 * nested record of money, mobile, idcard, plate, type, work status and names.
 */
package com.quametec.wuwu_driver.bean;

import java.io.Serializable;

public class UserBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String code;
    public String invite_code;
    public data data;
    public String image;

    public String status;
    public String msg;

    /**
     * Only status "1" counts as success.
     */
    public boolean ok() {
        return status.equals("1");
    }

    public class data {
        public String money;
        public String mobile;
        public String pingfen;
        public String driver_id;
        public String real_name;
        public String idcard;
        public String images;
        public String plate_number;
        public String type;
        public String work_status;
        public String driver_name;
    }
}
