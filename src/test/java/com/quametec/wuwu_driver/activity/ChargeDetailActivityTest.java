/*
 * Builds the meter detail screen with no intent, then checks its title text and that tapping its
 * left button finishes it.
 */
package com.quametec.wuwu_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The meter title over the pay layout.
 */
public class ChargeDetailActivityTest extends BackendTestBase {

	@Test
	public void opensWithTheMeterTitleAndItsLeftButtonCloses() {
		ChargeDetailActivity screen = Robolectric.buildActivity(ChargeDetailActivity.class).setup().get();
		assertEquals("计价器", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
		screen.findViewById(R.id.btnLeft).performClick();
		assertTrue(screen.isFinishing());
	}
}
