/*
 * A flat reply shape with status and message, a money string, order ids and payment signing
 * fields.
 */
package com.quametec.wuwu_driver.bean;

import java.io.Serializable;

public class CommonBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String money;
    public String status;
    public String msg;
    public String prepayId;
    public String timeStamp;
    public String order_id;
    public String partnerId;
    public String paySign;
    public String nonceStr;
    public String prepay_id;
    public String appId;
    public String mch_id;
    public String order_sn;

    /**
     * Only status "1" counts as success.
     */
    public boolean ok() {
        return status.equals("1");
    }

}
