/*
 * Carries a list of notice records with title, content, id, time and an is_read flag, plus a
 * status and message.
 */
package com.quametec.wuwu_driver.bean;

import java.io.Serializable;
import java.util.List;

public class NoticeBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * READ_YES and READ_NO are compile-time constants, so they are inlined into any class that
     * uses them.
     */
    public static final String READ_YES = "1";
    public static final String READ_NO = "0";
    public List<data> data;

    public String status;
    public String msg;

    public boolean ok() {
        return status.equals("1");
    }

    public class data implements Serializable {
        public String is_read;
        public String content;
        public String news_id;
        public String create_time;
        public String title;
    }

}
