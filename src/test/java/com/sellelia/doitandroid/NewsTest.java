/*
 * Drives the main screen's five channel lists and the article screen under Robolectric, checking
 * each screen against what the local server answers for the same query. Every test launches
 * MainActivity through AppHost, picks a channel in the side bar and then acts as a user would: it
 * clicks the footer for more pages, drags the list down to refresh, taps rows and calls the
 * article page's JavaScript bridge. Expected titles and article pages are fetched straight from
 * the server by serverTitles and content, so the assertions follow the server's data rather than
 * fixed strings. Network state is set on the shadowed ConnectivityManager, and
 * GlobalValues.isShowImage is shared state that the picture test puts back in a finally block.
 */
package com.sellelia.doitandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelia.bean.GlobalValues;
import com.sellelia.bean.NewsItemBean;
import com.sellelia.doitandroid.activitys.MainActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.utils.Utils;
import com.sellelia.views.ScrollOverListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The five channel lists and the article screen, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * TITLES and TYPES run in parallel. Index c is the channel picked at side-bar position c + 2,
	 * together with its top-bar title and the actionType the server is queried with; for example,
	 * c = 2 gives side-bar position 4, title 软件 and type industry.
	 */
	private static final String[] TITLES = { "云计算", "硬件", "软件", "商用", "渠道" };
	private static final String[] TYPES = { "cloud", "storage", "industry", "server", "security" };
	/**
	 * Base of every list and content query; get appends the query string to it.
	 */
	private static final String API = "http://mapi.news.example/api/article.show.list.do?";

	@Before
	public void setUp() {
		// Brings the local server up before each test, so both the app's own loads and the tests'
		// direct queries get answers.
		AppHost.server();
	}

	@Test
	public void eachChannelListsRefreshesAndPagesOn() throws Exception {
		MainActivity main = AppHost.launch(MainActivity.class, null);
		for (int c = 0; c < 5; c++) {
			// Returns once the channel's progress bar is gone and its list holds more than the
			// header and footer.
			ScrollOverListView list = channel(main, c);
			assertEquals(TITLES[c], ((TextView) screen(main).findViewById(R.id.topBarTitleTextView)).getText().toString());
			// Page 1 as the server lists it must equal the rows between the header and the footer.
			List<String> expected = serverTitles(TYPES[c], 1);
			assertEquals(expected, shown(list));
			// Position 1 is the first article row, because position 0 is the pull-down header.
			assertTrue(AppHost.text(row(list, 1)).startsWith(expected.get(0)));
			// page 2 fails (HTTP 500): the notice, the rows stay, and the next pull-up asks for page 2 again
			failedMore(list);
			// A failed page leaves exactly the page-1 rows.
			assertEquals(expected, shown(list));
			// Pages 2 and 3 are appended in order. more waits until the count equals the
			// accumulated titles plus header and footer; for example, 20 titles means a count of
			// 22.
			for (int page = 2; page <= 3; page++) {
				expected.addAll(serverTitles(TYPES[c], page));
				more(list, expected.size());
				assertEquals(expected, shown(list));
			}
			// past the last page: the server answers [], the footer comes back and the rows stay
			ShadowToast.reset();
			footer(list).performClick();
			// Waits for the footer label to return to 加载更多 after the empty answer.
			assertTrue(AppHost.settle(() -> "加载更多".equals(footerText(list)), 5000));
			assertEquals("网络正忙,请稍候再试", ShadowToast.getTextOfLatestToast());
			// Pages 1 to 3 add up to 25 titles, and the empty fourth page adds none.
			assertEquals(25, shown(list).size());
			pull(list);
			// A pull-down refresh drops the paged rows and shows only page 1 again.
			assertEquals(serverTitles(TYPES[c], 1), shown(list));
		}
	}

	/** The footer asks for the next page while the server fails it (HTTP 500): the notice shows and the footer is back. */
	private static void failedMore(ListView list) {
		// While this entry is in the server's fault map, requests to the list path fail. The
		// finally removes it even when the assertion throws, so later requests and tests get
		// normal answers.
		StubServer.faults().put("article.show.list.do", "");
		try {
			ShadowToast.reset();
			footer(list).performClick();
			// Both conditions must hold together: the notice was shown and the footer reverted to
			// 加载更多.
			assertTrue(AppHost.settle(() -> "网络正忙,请稍候再试".equals(ShadowToast.getTextOfLatestToast()) && "加载更多".equals(footerText(list)), 5000));
		} finally {
			StubServer.faults().remove("article.show.list.do");
		}
	}

	@Test
	public void withoutNetworkAChannelShowsItsCachedPageAndAnArticleNotDownloadedSaysSo() throws Exception {
		// The first launch runs with the network on and opens channel 2. Only then is the network
		// removed, so the second launch has that page from an earlier load.
		channel(AppHost.launch(MainActivity.class, null), 2);
		// With null as the active network info, the app sees no connection.
		network(null);
		MainActivity main = AppHost.launch(MainActivity.class, null);
		ScrollOverListView list = channel(main, 2);
		assertEquals("当前无网络", ShadowToast.getTextOfLatestToast());
		assertEquals(serverTitles("industry", 1), shown(list));
		ShadowToast.reset();
		// Adapter position 2 is the second article row.
		list.performItemClick(row(list, 2), 2, 2);
		Activity detail = AppHost.follow(3000);
		// The detail screen receives the tapped NewsItemBean as the newsItemBean extra.
		assertEquals(((NewsItemBean) list.getItemAtPosition(2)).title, ((NewsItemBean) detail.getIntent().getParcelableExtra("newsItemBean")).title);
		// The article was never downloaded, so the web view was loaded neither by URL nor from
		// data.
		assertNull(shadowOf(web(detail)).getLastLoadedUrl());
		assertNull(shadowOf(web(detail)).getLastLoadDataWithBaseURL());
		assertEquals("当前无网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void articleShowsItsPagesThroughTheBridgeAndIsMarkedRead() throws Exception {
		MainActivity main = AppHost.launch(MainActivity.class, null);
		ScrollOverListView list = channel(main, 1);
		TextView title = (TextView) row(list, 1).findViewById(R.id.item_title_TextView);
		// Before the article is opened, its title shows in text_blue_color.
		assertEquals(main.getResources().getColor(R.color.text_blue_color), title.getCurrentTextColor());
		// The row's id is used to ask the server for the same article pages the screen should
		// show.
		String id = ((NewsItemBean) list.getItemAtPosition(1)).id;
		row(list, 1).performClick();
		Activity detail = AppHost.follow(3000);
		WebView web = web(detail);
		assertTrue(AppHost.settle(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
		// The article is rendered by the bundled shownews.html asset, which reads its content
		// through the news bridge.
		assertEquals("file:///android_asset/shownews.html", shadowOf(web).getLastLoadedUrl());
		// the page's JavaScript, as shownews.html runs it: show() on load, more() on each tap
		Object news = shadowOf(web).getJavascriptInterface("news");
		JSONObject page = content(id, 1);
		assertEquals(page.getString("content"), call(news, "getContent"));
		// The server splits this article into 3 pages.
		assertEquals(3, call(news, "getPageSize"));
		for (int n = 2; n <= 3; n++) {
			String next = content(id, n).getString("content");
			// getMore loads the next page asynchronously. The settle waits until the content
			// equals page n and the web view was told to run show() again.
			call(news, "getMore");
			assertTrue(AppHost.settle(() -> next.equals(call(news, "getContent"))
					&& "javascript:show()".equals(shadowOf(web).getLastLoadedUrl()), 5000));
			assertEquals(n, call(news, "getNowPageNo"));
		}
		// At the last page, getMore leaves the page number at 3.
		call(news, "getMore");
		assertEquals(3, call(news, "getNowPageNo"));
		detail.findViewById(R.id.back_Button).performClick();
		assertTrue(detail.isFinishing());
		// Back only finishes the detail screen and starts no other activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The refresh rebinds the rows, so the title picks up its read colour, Color.GRAY.
		pull(list);
		title = (TextView) row(list, 1).findViewById(R.id.item_title_TextView);
		assertEquals(Color.GRAY, title.getCurrentTextColor());
	}

	@Test
	public void favouriteIsFoundAgainAfterReopening() throws Exception {
		ScrollOverListView list = channel(AppHost.launch(MainActivity.class, null), 3);
		// tap opens the article at position 2 and returns the detail activity.
		Activity detail = tap(list, 2);
		// The favourites button's drawable shows whether the article is saved; background reads
		// the resource it was created from.
		assertEquals(R.drawable.favorites_unsel, background(detail));
		detail.findViewById(R.id.favorites_Button).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.back_Button).performClick();
		// Reopening the same row must read the saved state back.
		detail = tap(list, 2);
		assertEquals(R.drawable.favorites_sel, background(detail));
		detail.findViewById(R.id.favorites_Button).performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		// After the second press removed the favourite, a fresh open shows the unselected
		// drawable.
		assertEquals(R.drawable.favorites_unsel, background(tap(list, 2)));
	}

	@Test
	public void rowPicturesShowWhenPicturesAreOnOrOnWifi() throws Exception {
		// isShowImage is read when rows are bound, so it is set before the channel loads.
		GlobalValues.getInstance().isShowImage = true;
		ScrollOverListView list = channel(AppHost.launch(MainActivity.class, null), 4);
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.item_ImageView).getVisibility());
		GlobalValues.getInstance().isShowImage = false;
		try {
			pull(list);
			// With pictures off and the starting network, the refresh hides the row's picture.
			assertTrue(AppHost.settle(() -> row(list, 1).findViewById(R.id.item_ImageView).getVisibility() == View.GONE, 5000));
			// A connected Wi-Fi network brings pictures back even though isShowImage stays false.
			network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			pull(list);
			assertTrue(AppHost.settle(() -> row(list, 1).findViewById(R.id.item_ImageView).getVisibility() == View.VISIBLE, 5000));
		} finally {
			// Restores the shared flag so other tests start with pictures on.
			GlobalValues.getInstance().isShowImage = true;
		}
	}

	/** Picks channel c in the side bar and waits for its list to settle. */
	private static ScrollOverListView channel(MainActivity main, int c) {
		((ListView) main.findViewById(R.id.sidebar_ListView)).performItemClick(null, c + 2, 0);
		View screen = screen(main);
		ScrollOverListView list = (ScrollOverListView) screen.findViewById(R.id.sidebar_ListView);
		AppHost.settle(() -> screen.findViewById(R.id.progress_ProgressBar).getVisibility() != View.VISIBLE && list.getCount() > 2, 5000);
		return list;
	}

	/** The content beside the side bar. */
	private static View screen(MainActivity main) {
		// The first child of the content view holds the side bar at index 0 and the channel screen
		// at index 1.
		return ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
	}

	/** The row shown for an adapter position (0 is the pull-down header). */
	private static View row(ListView list, int position) {
		// Child indexes count from the first visible position, so this is null for a row that is
		// scrolled out of view.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static Activity tap(ScrollOverListView list, int position) throws Exception {
		row(list, position).performClick();
		return AppHost.follow(3000);
	}

	private static List<String> shown(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Skips position 0, the header, and the last position, the footer.
		for (int i = 1; i < list.getCount() - 1; i++) {
			titles.add(((NewsItemBean) list.getItemAtPosition(i)).title);
		}
		return titles;
	}

	private static View footer(ListView list) {
		// Asks the adapter for the view at the last position, the footer, instead of looking for a
		// laid-out child.
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	private static String footerText(ListView list) {
		return ((TextView) footer(list).findViewById(R.id.pulldown_footer_text)).getText().toString();
	}

	private static void more(ListView list, int rows) {
		footer(list).performClick();
		// rows + 2 accounts for the header and the footer.
		assertTrue(AppHost.settle(() -> list.getCount() == rows + 2 && "加载更多".equals(footerText(list)), 5000));
	}

	/** A finger drags the list down from its top and lets go; waits for the refreshed rows. */
	private static void pull(ListView list) {
		// Presses at y = 40, moves down in 20-pixel steps from 60 to 600 (28 moves) and releases
		// at 600: a 560-pixel drag.
		touch(list, MotionEvent.ACTION_DOWN, 40);
		for (int y = 60; y <= 600; y += 20) {
			touch(list, MotionEvent.ACTION_MOVE, y);
		}
		touch(list, MotionEvent.ACTION_UP, 600);
		View progress = ((View) list.getParent()).findViewById(R.id.progress_ProgressBar);
		// The progress bar must be visible right after release, which shows the drag triggered a
		// refresh.
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertTrue(AppHost.settle(() -> progress.getVisibility() == View.GONE, 5000));
	}

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, at x = 100, with no meta state.
		MotionEvent e = MotionEvent.obtain(t, t, action, 100, y, 0);
		v.dispatchTouchEvent(e);
		// Returns the event to MotionEvent's pool once it has been dispatched.
		e.recycle();
	}

	private static void network(NetworkInfo info) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	private static WebView web(Activity detail) {
		return (WebView) detail.findViewById(R.id.news_detail_WebView);
	}

	private static int background(Activity detail) {
		return shadowOf(detail.findViewById(R.id.favorites_Button).getBackground()).getCreatedFromResId();
	}

	/** Calls a bridge method as the page's JavaScript does. */
	private static Object call(Object bridge, String name) {
		try {
			java.lang.reflect.Method m = bridge.getClass().getMethod(name);
			// Lets the call through when the bridge's class is not public.
			m.setAccessible(true);
			return m.invoke(bridge);
		} catch (ReflectiveOperationException e) {
			// A missing or failing bridge method fails the test instead of being returned as a
			// value.
			throw new AssertionError(e);
		}
	}

	private static String get(String query) throws Exception {
		try (InputStream in = new URL(API + query).openStream()) {
			// Reads the whole response with Utils.readInputStream and decodes it as UTF-8.
			return new String(Utils.readInputStream(in), "UTF-8");
		}
	}

	private static List<String> serverTitles(String type, int page) throws Exception {
		// Asks for page `page` of 10 items and keeps each item's title, in server order.
		JSONArray items = new JSONArray(get("actionType=" + type + "&requestNum=10&page=" + page));
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.length(); i++) {
			titles.add(items.getJSONObject(i).getString("title"));
		}
		return titles;
	}

	private static JSONObject content(String id, int page) throws Exception {
		// For content queries, requestNum carries the page number of the article.
		return new JSONObject(get("actionType=content&clienttype=1&id=" + id + "&requestNum=" + page));
	}
}
