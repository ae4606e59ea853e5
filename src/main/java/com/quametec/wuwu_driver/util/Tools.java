/*
 * Static helpers for the driver app: a shared toast that is reused so that a new message replaces
 * the one showing, a synthetic downward drag dispatched to a view, and an uppercase hex MD5 digest
 * of a string. The cached Toast is the only state the helpers share.
 */
package com.quametec.wuwu_driver.util;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tools {
	/**
	 * Created on the first toast call with that call's Context, then reused by changing its text.
	 */
	private static Toast toast = null;

	public static void toastFailure(Context ctx) {
		toast(ctx, "加载失败，请检查您的网络");
	}

	public static void toast(Context ctx, String msg) {
		// Only the first call's Context is used; after that, each message replaces the text of the
		// same toast instead of queuing a new one.
		if (toast == null)
			toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
		else
			toast.setText(msg);
		toast.show();
	}

	/**
	 * 向下滑动
	 */
	public static void doPullDown(View v) {
		// Every event shares downTime, so the view sees a single gesture; eventTime advances 300
		// ms after each move.
		long downTime = SystemClock.uptimeMillis();
		long eventTime = downTime;
		int w = v.getWidth();
		int h = v.getHeight();
		// Integer division puts the drag on the view's horizontal center.
		float x = w / 2;
		float y = 0f;
		// 每一次移动的距离
		final float STEP_LEN = 2f;
		// 划到1/3高处
		int stepCount = (int) ((h / 3) / STEP_LEN);
		MotionEvent event = MotionEvent.obtain(downTime, eventTime,
				MotionEvent.ACTION_DOWN, x, y, 0);
		v.dispatchTouchEvent(event);
		event.recycle();
		for (int n = 0; n < stepCount; n++) {
			event = MotionEvent.obtain(downTime, eventTime,
					MotionEvent.ACTION_MOVE, x, y, 0);
			v.dispatchTouchEvent(event);
			event.recycle();
			eventTime += 300;
			y += STEP_LEN;
		}
		event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP,
				x, y, 0);
		v.dispatchTouchEvent(event);
		event.recycle();
	}
	//MD5加码 生成32位md5码
 		public static String getMD5(String sourceStr){
 			 
 			String result = null;
 			 
 			StringBuffer resultStr = new StringBuffer("");
 			try {
 			byte[] temp = sourceStr.getBytes();
 			MessageDigest md5 = MessageDigest.getInstance("MD5");
 			md5.update(temp);
 			byte[] b = md5.digest();  
 			
 			for (int i = 0; i < b.length; i++) {
 				char[] digit = { '0', '1', '2', '3', '4', '5', '6', '7',
 					'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
 				char[] ob = new char[2];
 				// Each byte becomes two hex characters, high nibble first. The & 0X0F keeps the
 				// index in 0 to 15 despite sign extension, so byte -1 yields FF. The 16 digest
 				// bytes give 32 characters.
 				ob[0] = digit[(b[i] >>> 4) & 0X0F];
 				ob[1] = digit[b[i] & 0X0F];
 				resultStr.append(new String(ob));
 				}
 			result= resultStr.toString();
 			} catch (NoSuchAlgorithmException e) {
 			e.printStackTrace();
 			
 			}
 			// Returns null if the MD5 algorithm is unavailable.
 			return result;
 		}

}
