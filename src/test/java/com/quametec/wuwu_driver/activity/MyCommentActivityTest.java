/*
 * Opens the evaluations screen and checks the profile header, filled from the sp_name preferences
 * saved at login, and the list the server returns for the stored driver id. The second test writes
 * those preferences by hand for a driver with no evaluations, so it opens the screen without
 * signing in.
 */
package com.quametec.wuwu_driver.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.R;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * My evaluations, the profile saved at login and the evaluation list from the backend stand-in.
 */
public class MyCommentActivityTest extends BackendTestBase {

	/** Opens the screen and waits until the list's heading shows the answer. */
	private MyCommentActivity open() throws Exception {
		final MyCommentActivity screen = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) screen.findViewById(R.id.lvComment)).getAdapter() != null;
			}
		});
		return screen;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheProfileAndTheEvaluations() throws Exception {
		signIn();
		MyCommentActivity screen = open();
		// Searches from the content root so the header views are found by id; the id card arrives
		// already masked.
		View content = screen.findViewById(android.R.id.content);
		assertEquals("3201**********1234", text(content, R.id.tvIdCard));
		assertEquals("苏A12345", text(content, R.id.tvCardNum));
		assertEquals(4.5f, ((RatingBar) screen.findViewById(R.id.ratingbar)).getRating(), 0f);
		assertEquals("评价列表", text(content, R.id.tvContxt));

		ListView list = (ListView) screen.findViewById(R.id.lvComment);
		// The seed has three evaluations for this driver; the adapter inflates the newest row,
		// which shows a masked phone number.
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list); // newest first
		assertEquals("139****0007", text(first, R.id.tvTel));
		assertEquals("师傅很准时，车内干净", text(first, R.id.tvContent));
		assertEquals(5f, ((RatingBar) first.findViewById(R.id.ratingbar)).getRating(), 0f);
	}

	@Test
	public void aDriverWithNoEvaluationsIsToldSo() throws Exception {
		// what a login of driver 4 (no evaluations) saves
		Map<String, String> driver = server.driver("13800000004");
		// Writes the driver id, rating, id card and plate under the keys a login uses; commit
		// writes them synchronously, before the screen reads them.
		app().getSharedPreferences("sp_name", Context.MODE_PRIVATE).edit()
				.putString("driver_id", driver.get("driver_id")).putString("ratingbar", driver.get("pingfen"))
				.putString("idcard", driver.get("idcard")).putString("plate_number", driver.get("plate_number")).commit();
		MyCommentActivity screen = open();
		// With no evaluations the heading text changes, and the adapter is still set with zero
		// rows, which is what ends open's wait.
		assertEquals("用户尚未评价", text(screen.findViewById(android.R.id.content), R.id.tvContxt));
		assertEquals(0, ((ListView) screen.findViewById(R.id.lvComment)).getAdapter().getCount());
	}
}
