/*
 * Holds one location reading: a long time, lat and lon strings, an address and a city.
 */
package com.quametec.wuwu_driver.bean;

import java.io.Serializable;

public class LocInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public long time;
    public String lat;
    public String lon;
    public String addr;
    public String city;
}
