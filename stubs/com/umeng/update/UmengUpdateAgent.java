/*
 * Stand-in for the Umeng update SDK: there is no update server here, so a check finds no newer
 * version than the installed one and logs it (tag "UmengUpdateAgent"). With only-Wi-Fi set, no
 * check is made off Wi-Fi.
 */
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class UmengUpdateAgent {

	private static final String TAG = "UmengUpdateAgent";
	private static boolean sUpdateOnlyWifi = true;

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
		sUpdateOnlyWifi = updateOnlyWifi;
	}

	public static void update(Context context) {
		if (sUpdateOnlyWifi) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
				Log.i(TAG, "not on Wi-Fi: no update check");
				return;
			}
		}
		String version;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = null;
		}
		Log.i(TAG, "no update: " + context.getPackageName() + " " + version + " is the latest");
	}
}
