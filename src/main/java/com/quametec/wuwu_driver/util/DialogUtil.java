package com.quametec.wuwu_driver.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.util.datetime.OnWheelChangedListener;
import com.quametec.wuwu_driver.util.datetime.WheelAdapter;
import com.quametec.wuwu_driver.util.datetime.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DialogUtil {

	/**
	 * The login-conflict dialog, kept so that cancleLoginedDialog can close it from the
	 * button's listener.
	 */
	private static Dialog loginedDialog;

	/**
	 * The date picker offers this many years before and after the current one.
	 */
	private static final int YEARS_BEFORE = 10;
	private static final int YEARS_AFTER = 20;

	/**
	 * A dialog without title or frame around R.layout.loading_fullscreen; the caller shows and
	 * dismisses it. Back closes it, a touch outside does not.
	 */
	public static Dialog getLoadingDialog(Context context) {
		Dialog dialog = plainDialog(context, R.layout.loading_fullscreen);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * 日期选择: year, month and day wheels over R.layout.time_layout. They start on the date in
	 * textView when it holds one ("yyyy-MM-dd"), else on today. Sure writes the chosen date into
	 * textView as "yyyy-MM-dd" (what DateUtil.getLongTimes reads); cancel leaves it. cancelable
	 * lets Back and a touch outside close the dialog too.
	 */
	public static void showTimePicker(Context context, final TextView textView, boolean cancelable) {
		final Dialog dialog = plainDialog(context, R.layout.time_layout);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);

		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		final Calendar calendar = Calendar.getInstance();
		final int startYear = calendar.get(Calendar.YEAR) - YEARS_BEFORE;
		final int endYear = calendar.get(Calendar.YEAR) + YEARS_AFTER;
		try {
			calendar.setTime(format.parse(textView.getText().toString()));
		} catch (ParseException e) {
			// 没有日期时从今天开始
		}
		int year = Math.max(startYear, Math.min(endYear, calendar.get(Calendar.YEAR)));

		final WheelView wvYear = (WheelView) dialog.findViewById(R.id.year);
		final WheelView wvMonth = (WheelView) dialog.findViewById(R.id.month);
		final WheelView wvDay = (WheelView) dialog.findViewById(R.id.day);

		wvYear.setAdapter(new NumericWheelAdapter(startYear, endYear, "%d"));
		wvYear.setCurrentItem(year - startYear);
		wvMonth.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wvMonth.setCurrentItem(calendar.get(Calendar.MONTH));
		wvDay.setAdapter(new NumericWheelAdapter(1, daysOf(year, calendar.get(Calendar.MONTH)), "%02d"));
		wvDay.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		// 年或月变化时重新计算当月天数
		OnWheelChangedListener dayCounter = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wvDay.setAdapter(new NumericWheelAdapter(1,
						daysOf(startYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem()), "%02d"));
			}
		};
		wvYear.addChangingListener(dayCounter);
		wvMonth.addChangingListener(dayCounter);

		dialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar chosen = Calendar.getInstance();
				chosen.clear();
				chosen.set(startYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem(),
						wvDay.getCurrentItem() + 1);
				textView.setText(format.format(chosen.getTime()));
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Shows msg over R.layout.dialog_alert. The right button runs listener (which closes the
	 * dialog with cancleLoginedDialog when it should), the left one only closes it. cancelable
	 * lets Back close it too.
	 */
	public static void haveLoginedDialog(Activity activity, String msg, boolean cancelable,
			View.OnClickListener listener) {
		cancleLoginedDialog();
		loginedDialog = plainDialog(activity, R.layout.dialog_alert);
		loginedDialog.setCancelable(cancelable);
		loginedDialog.setCanceledOnTouchOutside(false);
		((TextView) loginedDialog.findViewById(R.id.dialog_message)).setText(msg);
		loginedDialog.findViewById(R.id.dialog_btn_right).setOnClickListener(listener);
		loginedDialog.findViewById(R.id.dialog_btn_left)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancleLoginedDialog();
					}
				});
		loginedDialog.show();
	}

	/**
	 * Closes the dialog of haveLoginedDialog; nothing happens when none is open.
	 */
	public static void cancleLoginedDialog() {
		if (loginedDialog != null) {
			if (loginedDialog.isShowing()) {
				loginedDialog.dismiss();
			}
			loginedDialog = null;
		}
	}

	/**
	 * Shows R.layout.weixin_dialog and returns it: the caller fills tvResult and wires btntrue
	 * and btn_cancel. A touch outside does not close it.
	 */
	public static Dialog showPayResult(Activity activity) {
		Dialog dialog = plainDialog(activity, R.layout.weixin_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * A dialog without title and with a transparent window, so the layout draws its own box.
	 */
	private static Dialog plainDialog(Context context, int layout) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	/**
	 * Days in month (0 = January) of year.
	 */
	private static int daysOf(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The numbers min to max, each written with format.
	 */
	private static class NumericWheelAdapter implements WheelAdapter {
		private int min;
		private int max;
		private String format;

		NumericWheelAdapter(int min, int max, String format) {
			this.min = min;
			this.max = max;
			this.format = format;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return String.format(format, min + index);
		}

		@Override
		public int getMaximumLength() {
			return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
		}
	}
}
