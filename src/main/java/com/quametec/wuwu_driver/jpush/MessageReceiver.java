/*
 * Handles the app's message-received broadcast: the extras JSON is parsed into a JPushBean and, if
 * it carries an order id, the device vibrates and GrabActivity opens with the order id and type.
 * onReceive stores its Context in a static field that startMPAndVibrator reads, so vibration works
 * only after a broadcast has arrived.
 */
package com.quametec.wuwu_driver.jpush;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.quametec.wuwu_driver.activity.GrabActivity;

import org.json.JSONObject;

public class MessageReceiver extends BroadcastReceiver {
	
	private static final String TAG = "MessageReceiver";
	
	public static final String MESSAGE_RECEIVED_ACTION = "com.quametec.wuwu_driver.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	private Intent intent;
	private JSONObject extraJson;
	private String msg;
	private String order_id;
	private String order_type;
	private String news_id;
	public static MediaPlayer mp;
	public static Uri uri;
	public static Vibrator mVibrator;
	private static Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		MessageReceiver.context = context;
		
		if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
			String extras = intent.getStringExtra(KEY_EXTRAS);
			String messge = intent.getStringExtra(KEY_MESSAGE);
			// Without extras no order is handled, but the message text below is still built.
			if (!ExampleUtil.isEmpty(extras)) {
				try {
					// fastjson fills the public fields by matching JSON keys, e.g.
					// {"order_id":"42","is_subscribe":"1"} gives order_id "42" and is_subscribe
					// "1"; any parse or launch exception is caught below and only printed.
					JPushBean jpushBean = JSON.parseObject(extras,JPushBean.class);
					msg = jpushBean.content;
					order_id = jpushBean.order_id;
					order_type = jpushBean.is_subscribe;
					news_id = jpushBean.news_id;

					// A payload with null or empty order_id opens nothing.
					if (!TextUtils.isEmpty(order_id)) {
						// An is_subscribe of "1" passes flag 1, and any other value including null
						// passes 2; the launched intent is the same.
						if ("1".equals(order_type)) {
							startMPAndVibrator(1);
							Intent grabIntent = new Intent(context, GrabActivity.class);
							grabIntent.putExtra("order_id", order_id);
							grabIntent.putExtra("order_type", order_type);
							// NEW_TASK is required when starting an activity from a receiver
							// Context.
							grabIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(grabIntent);
						}else{
							startMPAndVibrator(2);
							Intent grabIntent = new Intent(context, GrabActivity.class);
							grabIntent.putExtra("order_type", order_type);
							grabIntent.putExtra("order_id", order_id);
							grabIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(grabIntent);
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			StringBuilder showMsg = new StringBuilder();
			showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
			if (!ExampleUtil.isEmpty(extras)) {
				showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
			}
			setCostomMsg(showMsg.toString());
		}
	}
	private void setCostomMsg(String msg) {
	}
	
	public static void startMPAndVibrator(int flag) {
		mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		// Releases the previous player first, so the static field holds at most one live player.
		if (mp != null) {
			mp.release();
		}
		mp = new MediaPlayer();
		uri = RingtoneManager.getActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_RINGTONE);
		try {
			if (mVibrator != null) {
				// Off/on pairs in ms: wait 100, vibrate 10, pause 100, vibrate 1000, played once
				// since isRepeat is false.
				long[] pattern = { 100, 10, 100, 1000 };
				Vibrate(context, pattern, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void Vibrate(Activity activity, long milliseconds) {
	    Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
	    vib.vibrate(milliseconds);
	}

	/**
	 * When isRepeat is true, index 1 loops the pattern from its second element; -1 plays it once.
	 */
	public static void Vibrate(Context activity, long[] pattern, boolean isRepeat) {
	    Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
	    vib.vibrate(pattern, isRepeat ? 1 : -1);
	}
	
	//订单提醒
	private void comeOrder(String order_id) {
		
		intent = new Intent(context,GrabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		
		
	}
	//返点提醒
	private void comeRebeteMoney(String order_id, String order_sn, String rebete_money ) {
		startMPAndVibrator(1);
	}
}
