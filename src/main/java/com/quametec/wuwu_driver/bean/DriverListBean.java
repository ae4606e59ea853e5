/*
 * Carries a list of driver records with location, distance, service count and images, each value a
 * string, plus a status and message.
 */
package com.quametec.wuwu_driver.bean;

import java.io.Serializable;
import java.util.List;

public class DriverListBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<data> data;

    public String status;
    public String msg;

    /**
     * Returns true only for status exactly "1".
     */
    public boolean ok() {
        return status.equals("1");
    }

    public class data {
        public String images;
        public String mobile;
        public String loc_x;
        public String pingfen;
        public String service_times;
        public String distance;
        public String driver_id;
        public String loc_y;
    }

}
