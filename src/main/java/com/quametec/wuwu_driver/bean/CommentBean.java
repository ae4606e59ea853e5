/*
 * Carries a list of comment records, each with id, mobile, time, content and star, plus a status
 * and message.
 */
package com.quametec.wuwu_driver.bean;

import java.io.Serializable;
import java.util.List;

public class CommentBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<CommentData> data;

    public String status;
    public String msg;

    /**
     * Only the exact string "1" counts as success.
     */
    public boolean ok() {
        return status.equals("1");
    }

    public class CommentData {

        public String id;
        public String mobile;
        public String create_time;
        public String content;
        public String star;
    }

}
