package com.quametec.wuwu_driver.util.datetime;

/**
 * 轮子changed监听器 接口 The wheel changed listener interface
 *
 */
public interface OnWheelChangedListener {
	/**
	 * 回调调用的改变 Callback method to be invoked when current item changed
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 * @param oldValue
	 *            the old value of current item
	 * @param newValue
	 *            the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
