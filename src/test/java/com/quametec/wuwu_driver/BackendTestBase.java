package com.quametec.wuwu_driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quametec.wuwu_driver.activity.LoginActivity;
import com.quametec.wuwu_driver.util.SharedPrefUtil;
import com.quametec.wuwu_driver.util.Tools;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Runs each test against a fresh backend stand-in on 127.0.0.1, which the app reaches through the
 * "wuwu.server" setting, and waits for its answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
	/** The approved driver in the stand-in's seed. */
	protected static final String DRIVER_PHONE = "13800000001";
	protected static final String DRIVER_PASSWORD = "123456";

	protected BackendServer server;

	private long fixTime;

	@Before
	public void startBackend() {
		server = BackendServer.start(0);
		System.setProperty("wuwu.server", server.baseUrl());
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Waits for a toast and returns its text. */
	protected static String waitForToast() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the activity starts another one and returns its intent. */
	protected static Intent waitForStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/**
	 * Logs the approved seeded driver in through LoginActivity, as a person would, and returns
	 * the driver id the app saved.
	 */
	protected String signIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edTel)).setText(DRIVER_PHONE);
		((EditText) login.findViewById(R.id.edPwd)).setText(DRIVER_PASSWORD);
		login.findViewById(R.id.btnLogin).performClick();
		waitForStarted(login);
		ShadowToast.reset();
		return SharedPrefUtil.getDriverId(login);
	}

	/** Host part: a GPS fix 10 s after the last one. */
	protected void fix(double lon, double lat) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(lon);
		location.setLatitude(lat);
		location.setTime(fixTime += 10000);
		location.setElapsedRealtimeNanos(fixTime * 1000000L);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	protected static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Scrolls a pull-to-refresh list to its top and pulls it down (the app's own Tools.doPullDown). */
	protected static void pullDown(PullToRefreshListView list) {
		scrollToEnd(list.getRefreshableView(), -1);
		Tools.doPullDown(list);
	}

	/** Scrolls a pull-to-refresh list to its end and drags it up by a third of its height. */
	protected static void pullUp(PullToRefreshListView list) {
		scrollToEnd(list.getRefreshableView(), 1);
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() - 1;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 0; i < list.getHeight() / 6; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y -= 2, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Scrolls a list to the row at position (its header is position 0) and taps it. */
	protected static void tapRow(ListView list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // lays the list out
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
	}

	/** Scrolls as a drag does, to the top (direction -1) or the end (1). */
	private static void scrollToEnd(ListView list, int direction) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // lays the list out
		while (list.canScrollList(direction)) {
			list.scrollListBy(direction * list.getHeight() / 2);
		}
	}
}