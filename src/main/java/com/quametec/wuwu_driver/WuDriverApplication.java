package com.quametec.wuwu_driver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.quametec.wuwu_driver.service.LocationService;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that registered with addActivity, so that AndroidUtil.exitApp can finish
 * them all. Finishing them closes the app's windows; the process itself is left to Android.
 */
public class WuDriverApplication extends Application {

	private List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Starts the location service, so the saved location is there before anyone logs in.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		startService(new Intent(this, LocationService.class));
	}

	/**
	 * 加入Activity队列. A screen added twice is kept once.
	 */
	public void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * 结束所有Activity. Screens that already finished are skipped; the list is emptied.
	 */
	public void finishActivities() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
