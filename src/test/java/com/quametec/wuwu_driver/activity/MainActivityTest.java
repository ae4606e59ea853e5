/*
 * Each test signs in and builds the main map screen through a controller kept in a field, so a
 * test can destroy it later. Location fixes are pushed through the shadow LocationManager, and the
 * main looper is idled by hand to reach the map's delayed query for nearby drivers. The menu rows
 * and the back and exit paths are then driven by clicks and checked through started intents,
 * dialogs and the server's driver row.
 */
package com.quametec.wuwu_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main map, its left menu and leaving the app, against the backend stand-in.
 */
public class MainActivityTest extends BackendTestBase {

	/**
	 * Kept so that a test can destroy the screen and see its location listeners removed.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void openMap() throws Exception {
		signIn();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void fixCentresTheMapMarksNearbyDriversAndTheMenuShowsTheProfile() throws Exception {
		// Host part: the GPS fix, where the seeded driver 3 is about 1 km away and driver 4 far off
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(118.7800);
		location.setLatitude(32.0400);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The shadow hands this fix to the listeners the screen registered; idling the looper lets
		// the map recentre.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
		final BaiduMap map = ((MapView) main.findViewById(R.id.mapView)).getMap();
		// The fix is used as given: the centre and the location layer match it to 1e-6 degrees.
		assertEquals(32.04, map.getCenter().latitude, 1e-6);
		assertEquals(118.78, map.getCenter().longitude, 1e-6);
		assertEquals(32.04, map.getLocationData().latitude, 1e-6);
		// At 1.9 s there is no marker and 0.1 s later the query fires, which pins the nearby
		// request at about two seconds after the fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertTrue(map.getMarkers().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The markers come from an asynchronous reply, hence the poll for exactly two: the
		// signed-in driver and driver 3, with driver 4 out of range.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.getMarkers().size() == 2;
			}
		});
		// the signed-in driver at the fix, then driver 3
		assertEquals(32.04, map.getMarkers().get(0).getPosition().latitude, 1e-6);
		// The second marker sits at driver 3's seeded position, 118.79 and 32.045.
		assertEquals(118.79, map.getMarkers().get(1).getPosition().longitude, 1e-6);
		assertEquals(32.045, map.getMarkers().get(1).getPosition().latitude, 1e-6);

		View menu = main.findViewById(R.id.menu_layout);
		// The menu starts hidden, and the left button toggles it open and shut.
		assertEquals(View.GONE, menu.getVisibility());
		main.findViewById(R.id.btnLeft).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the photo from the server in place of the layout's touxiang
				Bitmap photo = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.ivIcon)).getDrawable()).getBitmap();
				// The photo load counts as done once the bitmap no longer comes from touxiang, and
				// the order count once its text is filled; both answers arrive separately, so the
				// wait checks both.
				return shadowOf(photo).getCreatedFromResId() != R.drawable.touxiang && text(R.id.tvOrderMsg).length() > 0;
			}
		});
		assertEquals("张建国", text(R.id.tvName));
		assertEquals("苏A12345", text(R.id.tvNumber));
		assertEquals(4.5f, ((RatingBar) main.findViewById(R.id.ratingbar)).getRating(), 0.01f);
		assertEquals("空闲", text(R.id.tvStatus));
		assertEquals("您有4条未读通知", text(R.id.tvNoticeMsg));
		assertEquals("您有3个进行中的订单", text(R.id.tvOrderMsg));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tvOrderMsg).getVisibility());
		main.findViewById(R.id.btnLeft).performClick();
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void eachMenuRowOpensItsScreen() {
		// rows and screens are parallel arrays: the profile row and the account row both open the
		// account screen, and the nearby row opens CreateOrderActivity.
		int[] rows = { R.id.rlProfile, R.id.llMyOrder, R.id.llMyAccount, R.id.llMyNearly, R.id.llNotice,
				R.id.llFeedBack, R.id.llRecommend, R.id.llSet };
		Class<?>[] screens = { MyAccountActivity.class, MyOrder.class, MyAccountActivity.class,
				CreateOrderActivity.class, NoticeActivity.class, FeedBackActivity.class,
				RecommendDriverActivity.class, SetActivity.class };
		// Opens the menu once; getNextStartedActivity takes one intent per click, so each
		// assertion sees its own row's screen.
		main.findViewById(R.id.btnLeft).performClick();
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void backAsksFirstAndOkClosesTheApp() {
		// A single ACTION_DOWN of the back key is enough to raise the confirmation dialog.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出吗？", shadowOf(ask).getMessage().toString());
		// The negative button dismisses the dialog and keeps the map open; idling runs the posted
		// dismissal.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		// no logout: the session stays open at the server
		assertEquals("1", server.driver(DRIVER_PHONE).get("work_status"));
		// the closed map asks for no more fixes
		LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Listeners stay registered while the screen is only finishing; they are removed when the
		// controller destroys it.
		assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		controller.destroy();
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void exitRowLogsOutAndClosesTheApp() throws Exception {
		main.findViewById(R.id.btnLeft).performClick();
		// Unlike back, the exit row logs out: the server sets work status to 0 and clears the
		// device number.
		main.findViewById(R.id.llExit).performClick();
		assertEquals("退出成功", waitForToast());
		assertTrue(main.isFinishing());
		assertEquals("0", server.driver(DRIVER_PHONE).get("work_status"));
		assertEquals("", server.driver(DRIVER_PHONE).get("device_num"));
	}
}
