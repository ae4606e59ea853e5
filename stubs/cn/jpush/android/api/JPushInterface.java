/*
 * Stand-in for the JPush SDK: there is no push server here. The device's registration id is made
 * on first use and kept in the app's preferences; pushes reach the app as its own broadcast
 * (jpush/MessageReceiver's action), sent by whoever plays the server.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

	private static final String PREFS = "jpush";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	/**
	 * The id the server addresses this device's pushes to.
	 */
	public static String getRegistrationID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_REGISTRATION_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
		}
		return id;
	}

	/**
	 * JPush counts the time an activity is shown; with no server there is nothing to report.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
