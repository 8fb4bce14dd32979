/*
 * Tests the app's start and its main screen. These cover the first run through the guide, the
 * shortcut broadcast, side-bar navigation and the back key, and headline loading, paging, refresh,
 * cache and failures. MainActivity's root is a FlipperLayout with the side bar at child 0 and the
 * content at child 1. The helpers find views by that position and count only data rows through the
 * list's wrapped adapter. StubServer.faults makes the article list endpoint fail for one request
 * at a time.
 */
package com.sellelia.doitandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelia.bean.NewsItemBean;
import com.sellelia.doitandroid.activitys.GuideActivity;
import com.sellelia.doitandroid.activitys.MainActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.activitys.WelComeActivity;
import com.sellelia.utils.Utils;
import com.sellelia.views.FlipperLayout;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void server() {
		AppHost.server();
	}

	@Test
	public void firstRunShowsTheGuideAndAddsTheShortcutLaterRunsGoStraightToTheMainScreen() throws Exception {
		// The first commit's ids keep their values in the generated R.
		assertEquals(0x7f06006a, R.id.main_Layout);
		AppHost.launch(WelComeActivity.class, null);
		Activity guide = AppHost.follow(5000);
		assertTrue(guide instanceof GuideActivity);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_ViewPage);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
		AppHost.settle(() -> true, 0);
		ArrayList<View> enter = new ArrayList<View>();
		guide.getWindow().getDecorView().findViewsWithText(enter, "开始体验", View.FIND_VIEWS_WITH_TEXT);
		enter.get(0).performClick();
		assertTrue(AppHost.follow(5000) instanceof MainActivity);
		// The second launch goes straight to MainActivity and the count stays at 1, so the
		// install-shortcut broadcast is only sent on the first run.
		assertEquals(1, shortcuts());

		AppHost.launch(WelComeActivity.class, null);
		assertTrue(AppHost.follow(5000) instanceof MainActivity);
		assertEquals(1, shortcuts());
	}

	private static int shortcuts() {
		int n = 0;
		// Counts every broadcast with the launcher's install-shortcut action that the app has sent
		// during this test.
		for (android.content.Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			n += "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void sideBarEntriesSwitchTheContentAndBackOpensTheSideBarThenAsksToQuit() {
		MainActivity main = AppHost.launch(MainActivity.class, null);
		FlipperLayout root = root(main);
		View sideBar = root.getChildAt(0);
		ListView entries = (ListView) sideBar.findViewById(R.id.sidebar_ListView);
		// Side-bar rows 1 to 8 are checked in order. Rows with a title are checked by the top
		// bar's text; the two without one are checked by a view only their pane contains, the
		// top-five pager and the favorites list.
		String[] titles = { null, "云计算", "硬件", "软件", "商用", "渠道", "社区", null };
		int[] marks = { R.id.top_5_guidePages, 0, 0, 0, 0, 0, 0, R.id.favorites_ListView };
		for (int row = 1; row <= 8; row++) {
			entries.performItemClick(null, row, row);
			View content = root.getChildAt(1);
			if (titles[row - 1] != null) {
				assertEquals(titles[row - 1], ((TextView) content.findViewById(R.id.topBarTitleTextView)).getText().toString());
			} else {
				assertNotNull(content.findViewById(marks[row - 1]));
			}
			// A screen state of 0 after every pick shows that choosing an entry also closes the
			// side bar.
			assertEquals(0, root.getScreenState());
		}
		// Each pair is a side-bar button and a view that exists only in the pane it opens.
		int[][] buttons = { { R.id.login_Button, R.id.login_main_layout }, { R.id.register_Button, R.id.confPasswordEditText },
				{ R.id.setting_Button, R.id.checkUpdate_Layout } };
		for (int[] b : buttons) {
			sideBar.findViewById(b[0]).performClick();
			assertNotNull(root.getChildAt(1).findViewById(b[1]));
		}

		// The first back press opens the side bar (state no longer 0); only the second asks
		// whether to quit.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(root.getScreenState() != 0);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("您确定要退出吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void headlinesShowTheTopFiveAndTheListPageOnAndRefreshAndComeFromTheCacheNextTime() {
		MainActivity main = AppHost.launch(MainActivity.class, null);
		ListView list = headlines(main);
		ViewPager top5 = (ViewPager) main.findViewById(R.id.top_5_guidePages);
		assertTrue(AppHost.settle(() -> rows(list) == 10 && top5.getAdapter().getCount() == 5, 10000));

		((View) list.findViewById(R.id.pulldown_footer_text).getParent()).performClick();
		assertTrue(AppHost.settle(() -> rows(list) == 20, 10000));

		// Pull the rows down from the top and let go: page 1 again, and the header notes the update time.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		// Moves go in 20 px steps from 220 to 800, 30 events, a drag of 600 px below the
		// touch-down at 200. Each event's time is offset by its y value in milliseconds.
		for (int y = 220; y <= 800; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 10, 800, 0));
		TextView updated = (TextView) list.findViewById(R.id.head_lastUpdatedTextView);
		// The refresh reloads page 1 only, so the count drops back from 20 to 10.
		assertTrue(AppHost.settle(() -> rows(list) == 10, 10000));
		assertTrue(updated.getText().toString().startsWith("最近更新"));

		MainActivity again = AppHost.launch(MainActivity.class, null);
		// Checked at once with no settle, so the 10 rows must come from the cache and not from the
		// network.
		assertEquals(10, rows(headlines(again)));
	}

	/** A pull-up that fails (HTTP 500, then an unreadable page) says so and brings the footer back; the next one asks for the same page. */
	@Test
	public void failedHeadlinesSaySoAndTheNextPullUpAsksForTheSamePage() throws Exception {
		ListView list = headlines(AppHost.launch(MainActivity.class, null));
		assertTrue(AppHost.settle(() -> rows(list) == 10, 10000));
		TextView footer = (TextView) list.findViewById(R.id.pulldown_footer_text);
		// StubServer.faults makes the endpoint give the bad reply. It is removed in finally so
		// that a failed assertion does not leave the endpoint broken for later tests.
		for (String reply : new String[] { "", "[{" }) {
			StubServer.faults().put("article.show.list.do", reply);
			try {
				ShadowToast.reset();
				((View) footer.getParent()).performClick();
				assertTrue(reply, AppHost.settle(() -> "网络正忙,请稍候再试".equals(ShadowToast.getTextOfLatestToast())
						&& "加载更多".equals(footer.getText().toString()), 5000));
			} finally {
				StubServer.faults().remove("article.show.list.do");
			}
		}
		((View) footer.getParent()).performClick();
		assertTrue(AppHost.settle(() -> rows(list) == 20, 10000));
		// Page 2 is fetched straight from the server to compare with the list. Position 12, not
		// 10, is used because getItemAtPosition counts header views, and the test expects two
		// ahead of the rows.
		String firstOfPage2 = new JSONArray(new String(Utils.readInputStream(new URL("http://mapi.newsportal.example/api/article.show.list.do?actionType=ttlist&requestNum=10&page=2").openStream()), "UTF-8")).getJSONObject(0).getString("title");
		assertEquals(firstOfPage2, ((NewsItemBean) list.getItemAtPosition(12)).title);
	}

	/** The content's list (the side bar's list has the same id). */
	private static ListView headlines(Activity main) {
		// Searching only child 1 keeps the side bar's list, which has the same id, from being
		// found first.
		return (ListView) root(main).getChildAt(1).findViewById(R.id.sidebar_ListView);
	}

	private static FlipperLayout root(Activity main) {
		return (FlipperLayout) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static int rows(ListView list) {
		// Header and footer views make ListView wrap the adapter; the wrapped adapter counts only
		// data rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}
}
