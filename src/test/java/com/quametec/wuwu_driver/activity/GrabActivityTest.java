/*
 * Opens the grab screen the way a pushed order does, with an order id in the intent, and checks
 * the server's order and ignore tables, the spoken lines and the next started screen. Before each
 * test, the @Before method registers a one-second clip for the chime and then signs in. The tests
 * advance the main looper's clock by hand to get past the chime and the countdown. Spoken lines
 * are read back from the log entries under the speech tag.
 */
package com.quametec.wuwu_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.help.WuwuDriverHelper;
import com.quametec.wuwu_driver.util.DateUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Grabbing a pushed order on the grab screen, or letting it go.
 */
public class GrabActivityTest extends BackendTestBase {

	/** Host part: Robolectric plays the chime raw/ww for one second. */
	@Before
	public void chime() throws Exception {
		// Without media info for this URI the shadow player has nothing to play; the 1000 ms
		// duration is what the tests' first one-second idle waits out before the announcement.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.ww),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Signs in only after the clip is registered, so the session exists before any grab screen
		// opens.
		signIn();
	}

	/** Opens the grab screen as the push does and waits for the order (or the server's refusal). */
	private ActivityController<GrabActivity> open(String orderId) throws Exception {
		Intent intent = new Intent(app(), GrabActivity.class).putExtra("order_id", orderId).putExtra("order_type", "0");
		// setup() runs create, start and resume, so the order request is already under way when
		// the wait below starts.
		ActivityController<GrabActivity> controller = Robolectric.buildActivity(GrabActivity.class, intent).setup();
		final GrabActivity grab = controller.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends either when the start address is filled (the order loaded) or when
				// the grab bar is hidden, which is how a refusal shows, so opening a taken order
				// does not hang.
				return text(grab, R.id.tvStartAddr).length() > 0 || grab.findViewById(R.id.llGrab).getVisibility() == View.GONE;
			}
		});
		return controller;
	}

	private static String text(GrabActivity grab, int id) {
		return ((TextView) grab.findViewById(id)).getText().toString();
	}

	/**
	 * Collects, in order, the messages logged under the speech tag; tests compare the count before
	 * and after idling to show that nothing more was spoken.
	 */
	private static List<String> spoken() {
		List<String> spoken = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
			spoken.add(item.msg);
		}
		return spoken;
	}

	@Test
	public void grabTakesTheOrderAndOpensThePickScreen() throws Exception {
		GrabActivity grab = open("1002").get();
		assertEquals("预约", text(grab, R.id.tvOrderStatus));
		assertEquals("从：鼓楼广场", text(grab, R.id.tvStartAddr));
		assertEquals("到：禄口国际机场", text(grab, R.id.tvEndAddr));
		assertEquals(DateUtil.millToDate(Long.parseLong(server.order("1002").get("subscribe_time"))), text(grab, R.id.tvOrderTime));
		assertEquals("已添加小费：5元", text(grab, R.id.tvxiaoFei));
		// Nothing is spoken while the chime plays; the one-second idle below ends the clip and
		// lets the announcement through.
		assertTrue(spoken().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(spoken().contains("speak: 预约、从、鼓楼广场、到、禄口国际机场。已添加小费：5元"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// After the second idled second the countdown reads 27s, which pins both its value and its
		// seconds-with-s format.
		assertEquals("27s", text(grab, R.id.tvTime));

		grab.findViewById(R.id.btnGrab).performClick();
		// The grab request answers asynchronously, so the pick screen is awaited; its extras carry
		// the order id and the tip, and the server records the grab under driver id 1.
		Intent pick = waitForStarted(grab);
		assertEquals(PickActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("1002", pick.getStringExtra("order_id"));
		assertEquals("5", pick.getStringExtra("extra_free"));
		assertEquals("2", server.order("1002").get("order_status"));
		assertEquals("1", server.order("1002").get("driver_id"));
		assertTrue(spoken().contains("speak: 抢单成功"));
	}

	@Test
	public void timeoutCancelBackAndLeftButtonIgnoreTheOrderOnce() throws Exception {
		// The four ways of letting an order go share one loop; the assertion messages name the
		// way, so a failure shows which one broke.
		for (String way : new String[] { "timeout", "cancel", "back", "left" }) {
			stopBackend(); // each way ignores the seeded open order afresh
			startBackend();
			ActivityController<GrabActivity> controller = open("1001");
			final GrabActivity grab = controller.get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the chime, then the announcement
			// Timeout idles the full 30 s of the countdown; the other three ways act at once.
			if (way.equals("timeout")) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			} else if (way.equals("cancel")) {
				grab.findViewById(R.id.btnOrderCancel).performClick();
			} else if (way.equals("back")) {
				grab.onBackPressed();
			} else {
				grab.findViewById(R.id.btnLeft).performClick();
			}
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return grab.isFinishing();
				}
			});
			// the ignore is recorded and the server no longer offers the order: the reload is refused
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "订单已被忽略".equals(ShadowToast.getTextOfLatestToast());
				}
			});
			controller.destroy(); // as Android does once the screen finishes
			// Takes the spoken count, then idles past a whole countdown: a timer or speech left
			// running by the destroyed screen would grow the count or the ignore table.
			int spoken = spoken().size();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
			// One ignore row and the order status still "1" show that the ignore was sent once,
			// whichever way closed the screen.
			assertEquals(way, 1, server.table("ignores").size());
			assertEquals(way, spoken, spoken().size());
			assertEquals(way, "1", server.order("1001").get("order_status"));
			// Clears the toast so that the next pass's wait matches only its own refusal.
			ShadowToast.reset();
		}
	}

	@Test
	public void anOrderSomeoneElseTookIsRefused() throws Exception {
		// An order that is already taken is refused on load, with the toast and a hidden grab bar,
		// which is what ends open's wait.
		GrabActivity taken = open("1003").get();
		assertEquals("订单已被其他司机抢走", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, taken.findViewById(R.id.llGrab).getVisibility());
		ShadowToast.reset();

		GrabActivity grab = open("1001").get();
		// Another driver takes 1001 through the same helper with driver id "4"; the handlers
		// ignore the reply, and the test polls the server table instead.
		new WuwuDriverHelper().getOrder("1001", "4", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "4".equals(server.order("1001").get("driver_id"));
			}
		});
		// The grab now loses the race: the screen shows the late toast, closes, and starts no pick
		// screen.
		grab.findViewById(R.id.btnGrab).performClick();
		assertEquals("手慢了，订单已被其他司机抢走", waitForToast());
		assertTrue(grab.isFinishing());
		assertNull(shadowOf(grab).getNextStartedActivity());
	}
}
