package com.quametec.wuwu_driver.util.datetime;

/**
 * Supplies the wheel's item texts; valid indexes run from 0 to getItemsCount() minus 1.
 */
public interface WheelAdapter {
	/**
	 * 获取元素的数量 @return 元素的数量
	 */
	public int getItemsCount();

	/**
	 * 获取一个项目 @param索引的项目索引范围 [0..getItemsCount( )-1] @return the
	 * item 的数据
	 */
	public String getItem(int index);

	/**
	 * 获取一个项目的最大长度 @return the maximum length of item texts
	 */
	public int getMaximumLength();
}
