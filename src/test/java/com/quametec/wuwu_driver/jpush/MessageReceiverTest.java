/*
 * Sends the receiver's own action as a broadcast, with the extras JSON given as a string. It then
 * reads the vibration pattern and the next started activity from Robolectric's shadows. The second
 * test sends two pushes before checking, so neither one may start anything.
 */
package com.quametec.wuwu_driver.jpush;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.activity.GrabActivity;

import org.junit.Test;

/**
 * A pushed order, delivered as the push broadcast, rings the vibrator and opens the grab screen.
 */
public class MessageReceiverTest extends BackendTestBase {

	private static void push(String extras) {
		Intent push = new Intent(MessageReceiver.MESSAGE_RECEIVED_ACTION);
		push.putExtra(MessageReceiver.KEY_EXTRAS, extras);
		app().sendBroadcast(push);
		// Idling the main looper delivers the broadcast and runs the receiver before the asserts
		// look at the shadows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Vibrator vibrator() {
		return (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Test
	public void pushedOrderVibratesAndOpensTheGrabScreen() {
		push("{\"order_id\":\"1001\",\"is_subscribe\":\"0\"}");
		// The exact on/off timings in milliseconds that the receiver hands to the vibrator.
		assertArrayEquals(new long[] { 100, 10, 100, 1000 }, shadowOf(vibrator()).getPattern());
		// getNextStartedActivity removes the intent it returns, so the check after the second push
		// sees only that push's intent.
		Intent grab = shadowOf(app()).getNextStartedActivity();
		assertEquals(GrabActivity.class.getName(), grab.getComponent().getClassName());
		assertEquals("1001", grab.getStringExtra("order_id"));
		// a push without the subscribe flag is an order all the same
		push("{\"order_id\":\"1002\"}");
		assertEquals("1002", shadowOf(app()).getNextStartedActivity().getStringExtra("order_id"));
	}

	@Test
	public void pushWithoutAnOrderStartsNothing() {
		// One push carries a notice without order_id and the other has empty extras.
		push("{\"news_id\":\"3\",\"content\":\"notice\"}");
		push("");
		// Both must leave no started activity and no vibration pattern.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertNull(shadowOf(vibrator()).getPattern());
	}
}
