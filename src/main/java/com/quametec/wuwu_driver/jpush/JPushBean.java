/*
 * Holds one push payload's fields, filled by fastjson from the extras JSON that MessageReceiver
 * receives.
 */
package com.quametec.wuwu_driver.jpush;

import java.io.Serializable;

public class JPushBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String content; //推送内容
	public String order_id;//订单id
	public String is_subscribe;//订单类型，"1" 与其他值分开处理
	public String news_id;//新闻news_id
	
}
