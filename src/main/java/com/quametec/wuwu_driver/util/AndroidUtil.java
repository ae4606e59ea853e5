package com.quametec.wuwu_driver.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.quametec.wuwu_driver.WuDriverApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AndroidUtil {

	/**
	 * 获取手机IMEI码. Newer Android refuses the device id to ordinary apps (SecurityException) or
	 * gives none; the phone's ANDROID_ID stands in for it then.
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			imei = null;
		}
		if (imei == null || imei.length() == 0) {
			imei = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	/**
	 * 判断SD卡是否存在: external storage is mounted and writable.
	 */
	public static boolean existSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Writes json as UTF-8 to dir/name, creating dir first and replacing an older file. A write
	 * that fails is only logged.
	 */
	public static void saveJsonToFile(String json, String dir, String name) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder, name));
			out.write(json.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 退出应用: finishes every screen that registered with WuDriverApplication. The process is
	 * left running for Android to reclaim.
	 */
	public static void exitApp(Context context) {
		((WuDriverApplication) context.getApplicationContext()).finishActivities();
	}
}
