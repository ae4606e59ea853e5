package com.quametec.wuwu_driver.util.datetime;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件 The wheel view. Android's NumberPicker draws and scrolls the wheel; this class feeds
 * it the texts of a WheelAdapter and reports item changes to OnWheelChangedListener. Items are
 * indexed from 0 as in the adapter.
 */
public class WheelView extends NumberPicker {

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The items can only be scrolled, not typed in.
	 */
	private void init() {
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				for (OnWheelChangedListener listener : changingListeners) {
					listener.onChanged(WheelView.this, oldVal, newVal);
				}
			}
		});
	}

	/**
	 * 设置适配器. The current item stays where it was, or moves to the last item when the new
	 * adapter has fewer.
	 */
	public void setAdapter(WheelAdapter adapter) {
		int count = adapter.getItemsCount();
		String[] items = new String[count];
		for (int i = 0; i < count; i++) {
			items[i] = adapter.getItem(i);
		}
		int current = Math.min(getValue(), count - 1);
		// NumberPicker checks the texts against the range, so the old texts go before the range
		// changes.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(count - 1);
		setDisplayedValues(items);
		setValue(current);
	}

	/**
	 * Setting the item in code does not call the listeners.
	 */
	public void setCurrentItem(int index) {
		setValue(index);
	}

	public int getCurrentItem() {
		return getValue();
	}

	/**
	 * 添加轮子changed监听器: called whenever the user turns the wheel to another item.
	 */
	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}
}
