package com.quametec.wuwu_driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quametec.wuwu_driver.BackendTestBase;
import com.quametec.wuwu_driver.R;
import com.quametec.wuwu_driver.bean.NoticeBean;
import com.quametec.wuwu_driver.util.SharedPrefUtil;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * The notices from the backend stand-in, more on pull-up, opening one (read on the server),
 * back to a list reloaded from page 1, and the unread flag.
 */
public class NoticeActivityTest extends BackendTestBase {

	private NoticeActivity screen;

	private PullToRefreshListView list() {
		return (PullToRefreshListView) screen.findViewById(R.id.lvNotice);
	}

	/** Waits until the list holds that many notices (besides its header and footer rows). */
	private void waitForNotices(final int count) throws Exception {
		final ListView lv = list().getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getCount() - 2 == count;
			}
		});
	}

	private NoticeBean.data notice(int position) {
		return (NoticeBean.data) list().getRefreshableView().getItemAtPosition(position);
	}

	/** Whether the row shows its unread mark. */
	private boolean marked(int position) {
		ListView lv = list().getRefreshableView();
		lv.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // lays the list out
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		return row.findViewById(R.id.tv_read).getVisibility() == View.VISIBLE;
	}

	/** The driver's read marks on the server. */
	private int readCount() {
		int count = 0;
		for (Map<String, String> read : server.table("notice_reads")) {
			count += "1".equals(read.get("user_id")) && "2".equals(read.get("user_type")) ? 1 : 0;
		}
		return count;
	}

	/**
	 * Taps the row, waits until the opened notice shows and the server counts it read, goes back
	 * and hands the result to the list; returns the notice screen.
	 */
	private NoticeContentActivity read(int position) throws Exception {
		final int reads = readCount();
		tapRow(list().getRefreshableView(), position);
		ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
		NoticeContentActivity content = Robolectric.buildActivity(NoticeContentActivity.class, opened.intent)
				.setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return readCount() > reads;
			}
		});
		content.findViewById(R.id.btnLeft).performClick();
		assertTrue(content.isFinishing());
		shadowOf(screen).receiveResult(opened.intent, shadowOf(content).getResultCode(), null);
		return content;
	}

	private void open() throws Exception {
		signIn();
		screen = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		waitForNotices(10);
	}

	@Test
	public void noticesPageOpenOneAndComeBackToAReloadedList() throws Exception {
		open();
		assertEquals("本周优秀司机", notice(1).title); // newest first
		assertTrue(marked(1));
		assertTrue(SharedPrefUtil.getIfHaveNotice(screen));
		pullUp(list());
		waitForNotices(12);
		assertEquals("司机端上线通知", notice(12).title);

		NoticeContentActivity content = read(1);
		assertEquals("本周优秀司机", ((TextView) content.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("感谢各位司机师傅本周的辛勤付出。", ((TextView) content.findViewById(R.id.tv_content)).getText().toString());
		assertEquals(Activity.RESULT_OK, shadowOf(content).getResultCode());
		assertEquals(0, list().getRefreshableView().getCount() - 2); // the old rows go at once
		// page 1 again, the notice now read
		waitForNotices(10);
		assertEquals("本周优秀司机", notice(1).title);
		assertFalse(marked(1));
	}

	@Test
	public void unreadFlagHoldsUntilEveryNoticeIsRead() throws Exception {
		open();
		read(1);
		waitForNotices(10);
		read(2);
		waitForNotices(10);
		assertTrue(SharedPrefUtil.getIfHaveNotice(screen)); // notice 10 still unread
		read(3);
		waitForNotices(10);
		pullUp(list());
		waitForNotices(12);
		assertEquals("账户提现说明", notice(11).title); // the last unread one
		read(11);
		waitForNotices(10);
		assertFalse(SharedPrefUtil.getIfHaveNotice(screen));
		assertEquals(12, readCount());
	}
}
