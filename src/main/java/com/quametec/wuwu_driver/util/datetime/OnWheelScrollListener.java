package com.quametec.wuwu_driver.util.datetime;

/**
 * 车轮滚动监听器界面 The wheel scroll listener interface
 */
public interface OnWheelScrollListener 
{
	
	/**
	 * 回调方法，当开始滚动 
	 * @param wheel the wheel view
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 调整方法当完成滚动
	 * @param wheel the wheel view
	 */
	void onScrollingFinished(WheelView wheel);
}
