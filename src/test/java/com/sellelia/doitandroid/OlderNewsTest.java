/*
 * Drives the older news screens under Robolectric against the local stub server. Each test
 * launches a screen through AppHost and works its views. It then compares what is shown with JSON
 * the test fetches itself from the same list URLs. Helpers read titles from list rows and read the
 * article page from the web view's JavaScript bridge. The nested shadows, listed in @Config, let
 * Android's own tab classes run. HostedTabs stands in for LocalActivityManager: it builds each
 * tab's activity with a controller and keeps it resumed only while it is the shown tab of a
 * resumed host.
 */
package com.sellelia.doitandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.priromex.common.GlobalData;
import com.priromex.common.HostoryConfigData;
import com.sellelia.bean.Constance;
import com.sellelia.bean.GlobalValues;
import com.sellelia.doitandroid.activitys.AboutActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.activitys.SettingActivity;
import com.sellelia.doitandroid.activitys.Tab0Activity;
import com.sellelia.doitandroid.news.GentieActivity;
import com.sellelia.doitandroid.news.ImgDisplayActivity;
import com.sellelia.doitandroid.news.NewsDetailActivity;
import com.sellelia.doitandroid.news.NewsDetailActivity1;
import com.sellelia.doitandroid.news.TouTiaoActivity;
import com.sellelia.doitandroid.user.UserHomeActivity;
import com.sellelia.doitandroid.user.UserLoginActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** The older news screens (Tab0Activity, its channel tabs, the article screens, comments, picture viewer). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { OlderNewsTest.RealTabHost.class, OlderNewsTest.RealTabSpec.class, OlderNewsTest.RealActivityGroup.class,
		OlderNewsTest.RealTabActivity.class, OlderNewsTest.HostedTabs.class })
public class OlderNewsTest {
	// Base list URL. Appending an actionType (a channel name, "ttfocus" or "comment") and paging
	// parameters lets a test fetch the very data it expects on screen.
	private static final String LIST = "http://m.newsportal.example/api/article.show.list.do?clienttype=1&actionType=";

	@Before
	public void setUp() {
		// Both username holders are cleared before every test, so a login in one test never lets
		// another test's comment post skip the login screen.
		AppHost.server();
		GlobalData.setUsername(null);
		GlobalValues.getInstance().username = null;
	}

	/** Each of the six tabs lists the server's page 1, pages on from its footer and goes back to page 1 on the menu's refresh; the other menu items open their screens. */
	@Test
	public void sixTabsListRefreshAndPageOn() throws Exception {
		Tab0Activity tabs = AppHost.launch(Tab0Activity.class, null);
		Menu menu = new RoboMenu(tabs);
		tabs.onCreateOptionsMenu(menu);
		assertEquals("刷新", menu.getItem(0).getTitle());
		String[] types = { "ttlist", "cloud", "storage", "industry", "server", "security" };
		for (int i = 0; i < 6; i++) {
			// Headlines (tab 0) come 5 to a page and the other channels 10. For tab 1 with no
			// headers, one page-on gives 10 + 10 rows plus the footer, so 21 items.
			int size = i == 0 ? 5 : 10;
			ListView lv = tab(tabs, i);
			// Adapter positions count header views first, so every article index below is shifted
			// by head.
			int head = lv.getHeaderViewsCount();
			JSONArray page1 = page(types[i], size, 1), page2 = page(types[i], size, 2);
			assertTrue(types[i], AppHost.text(tabs.getWindow().getDecorView()).contains(title(page1, 0)));
			if (i == 0) {
				// The headline tab also shows a focus strip fetched with actionType=ttfocus; its
				// first title must appear somewhere in the list's views.
				String focus = title(new JSONArray(get(LIST + "ttfocus")), 0);
				assertTrue(AppHost.settle(() -> AppHost.text(lv).contains(focus), 5000));
			}
			// The last position is the footer, and clicking it loads page 2 under page 1.
			click(lv, lv.getCount() - 1);
			assertTrue(AppHost.settle(() -> lv.getCount() == head + 2 * size + 1, 5000));
			// Page 2's last article sits at head + 2*size - 1, just above the footer.
			assertEquals(title(page2, size - 1), title(lv, head + 2 * size - 1));
			tabs.onOptionsItemSelected(menu.getItem(0));
			// Refresh (menu item 0) drops back to page 1 only, so head + size + 1 items.
			assertTrue(AppHost.settle(() -> lv.getCount() == head + size + 1, 5000));
			assertEquals(title(page1, 0), title(lv, head));
			if (i < 2) {
				// the refreshed list's last article is the last: its right edge goes nowhere
				click(lv, head + size - 1);
				Activity detail = AppHost.follow(2000);
				WebView wv = (WebView) detail.findViewById(R.id.wv);
				AppHost.tap(wv, detail.getResources().getDisplayMetrics().widthPixels - 10, 100);
				// The condition never holds, so this call only lets 500 ms pass before the article
				// content is read.
				AppHost.settle(() -> false, 500);
				assertTrue(content(wv).contains(title(page1, size - 1)));
				detail.finish();
			}
		}
		// Menu items 1 to 3 open these screens in order, and item 4 finishes the tabs activity.
		Class<?>[] opened = { SettingActivity.class, UserHomeActivity.class, AboutActivity.class };
		for (int k = 1; k <= 3; k++) {
			tabs.onOptionsItemSelected(menu.getItem(k));
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// screen its own item started.
			assertEquals(opened[k - 1].getName(), shadowOf((Activity) tabs).getNextStartedActivity().getComponent().getClassName());
		}
		tabs.onOptionsItemSelected(menu.getItem(4));
		assertTrue(tabs.isFinishing());
	}

	/**
	 * A channel's article opens, its right edge goes to the next article; a comment asks for a
	 * login first, then posts as the user and GentieActivity lists it.
	 */
	@Test
	public void articleGoesNextAndTakesALoggedInComment() throws Exception {
		// Cloud tab, 10 per page with no header: one page-on gives 10 + 10 + footer = 21.
		ListView lv = tab(AppHost.launch(Tab0Activity.class, null), 1);
		JSONArray page1 = page("cloud", 10, 1);
		click(lv, lv.getCount() - 1);
		assertTrue(AppHost.settle(() -> lv.getCount() == 21, 5000));
		// Position 1 is page 1's second article (index 1), so the detail opens on it.
		click(lv, 1);
		NewsDetailActivity detail = (NewsDetailActivity) AppHost.follow(2000);
		// the row opened is greyed as read from now on (HostoryConfigData), the others are not
		assertEquals(0xff747373, row(lv, 1).getCurrentTextColor());
		assertEquals(Color.BLACK, row(lv, 0).getCurrentTextColor());
		// Rows are rebuilt while scrolling, and only the opened article may come back grey.
		onlyReadGrey(lv, "cloud", 10);
		WebView wv = (WebView) detail.findViewById(R.id.wv);
		assertTrue(AppHost.settle(() -> content(wv).contains(title(page1, 1)), 5000));
		// The article is drawn by a bundled asset page, which takes its text from the "news"
		// bridge read by content().
		assertEquals("file:///android_asset/shownews.html", shadowOf(wv).getLastLoadedUrl());
		assertEquals("云计算", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
		// one tap at the right edge moves one article on, one at the left edge one back
		int width = detail.getResources().getDisplayMetrics().widthPixels;
		// Each step is {x of the tap, expected index in page1}. The steps go right from 1 to 2,
		// left back to 1, then right to 2, so the comment checks below run on article index 2.
		for (int[] step : new int[][] { { width - 10, 2 }, { 10, 1 }, { width - 10, 2 } }) {
			AppHost.tap(wv, step[0], 100);
			AppHost.settle(() -> false, 500);
			assertEquals(page1.getJSONObject(step[1]).getString("id"), NewsDetailActivity.newsId);
			assertTrue(content(wv).contains(title(page1, step[1])));
		}
		String id = page1.getJSONObject(2).getString("id");
		// The comment count fetched directly from the server is the figure the 跟帖 label must show
		// before posting.
		int before = comments(id).length();
		TextView gentie = (TextView) detail.findViewById(R.id.gentie);
		assertTrue(AppHost.settle(() -> gentie.getText().toString().equals(before + "跟帖"), 5000));

		EditText reply = (EditText) detail.findViewById(R.id.reply_edittext);
		reply.requestFocus();
		reply.setText("老版本也能评论");
		// Nobody is logged in after setUp, so this click opens the login screen instead of
		// posting; the typed text stays in the field.
		detail.findViewById(R.id.reply_button).performClick();
		Activity login = AppHost.follow(2000);
		assertTrue(login instanceof UserLoginActivity);
		AppHost.logIn(login.getWindow().getDecorView(), "tester", "123456");
		assertTrue(AppHost.settle(login::isFinishing, 5000));
		assertEquals("tester", GlobalData.getUsername());

		// Once logged in, the same click posts. The count rises by one, the field empties, and a
		// further click on the empty field is refused with a toast.
		detail.findViewById(R.id.reply_button).performClick();
		assertTrue(AppHost.settle(() -> gentie.getText().toString().equals((before + 1) + "跟帖"), 5000));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", reply.getText().toString());
		detail.findViewById(R.id.reply_button).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		gentie.performClick();
		Activity list = AppHost.follow(2000);
		assertTrue(list instanceof GentieActivity);
		ListView tiezi = (ListView) list.findViewById(R.id.tiezi_list);
		// The comment list holds before + 1 comments plus one more row, which shows 跟帖 as the
		// first text line.
		assertTrue(AppHost.settle(() -> tiezi.getCount() == before + 2, 5000));
		String shown = AppHost.text(list.getWindow().getDecorView());
		// The newest comment is first after the 跟帖 line: user name, one line of any text, then the
		// comment. (?s) lets the trailing .* span the remaining lines.
		assertTrue(shown, shown.matches("(?s)跟帖\ntester\n[^\n]+\n老版本也能评论\n.*"));
	}

	/** A headline opens (and goes next); a long-press on its picture opens the viewer, which zooms 1x to 2x in steps of 0.5 and back, and saves it. */
	@Test
	public void headlinePictureOpensInTheViewerAndZooms() throws Exception {
		// Headline tab, 5 per page after one header: one page-on gives 1 + 5 + 5 + footer = 12.
		ListView lv = tab(AppHost.launch(Tab0Activity.class, null), 0);
		JSONArray page1 = page("ttlist", 5, 1);
		click(lv, lv.getCount() - 1);
		assertTrue(AppHost.settle(() -> lv.getCount() == 12, 5000));
		// Position 1 is the first article after the header, so the detail starts on page1[0].
		click(lv, 1);
		// Headlines open in NewsDetailActivity1, not in the channel article screen used above.
		NewsDetailActivity1 detail = (NewsDetailActivity1) AppHost.follow(2000);
		onlyReadGrey(lv, "ttlist", 5);
		WebView wv = (WebView) detail.findViewById(R.id.wv);
		assertTrue(AppHost.settle(() -> content(wv).contains(title(page1, 0)), 5000));
		assertEquals("头条", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
		AppHost.tap(wv, detail.getResources().getDisplayMetrics().widthPixels - 10, 100);
		AppHost.settle(() -> false, 500);
		assertTrue(content(wv).contains(title(page1, 1)));

		// a long-press on the picture: the window opens its context menu, the user taps 查看图片
		String picture = page1.getJSONObject(1).getString("picture");
		assertTrue(content(wv).contains("<img src=\"" + picture + "\""));
		// Robolectric cannot hit-test the page's HTML, so the hit test is set to an image at the
		// picture's URL. This makes the web view's context menu offer the viewer.
		shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, picture));
		assertTrue(wv.showContextMenu());
		// Lets the main looper run so the context-menu dialog is shown before it is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("查看图片", AppHost.text(menu.getListView()).trim());
		AppHost.tap(menu.getListView().getChildAt(0));
		Activity viewer = AppHost.follow(2000);
		assertTrue(viewer instanceof ImgDisplayActivity);
		ImageView image = (ImageView) viewer.findViewById(R.id.ivImage);
		assertTrue(AppHost.settle(() -> image.getDrawable() instanceof BitmapDrawable, 5000));
		// The width is read from the drawable's bitmap, so each zoom step must install a rescaled
		// bitmap for the numbers to change.
		int w = width(image);
		View zoomIn = viewer.findViewById(Resources.getSystem().getIdentifier("zoomIn", "id", "android"));
		View zoomOut = viewer.findViewById(Resources.getSystem().getIdentifier("zoomOut", "id", "android"));
		// Zoom moves in 0.5 steps and is capped at both ends. For w = 400: in gives 600, 800, 800;
		// out gives 600, 400, 400, so the third click each way changes nothing.
		zoomIn.performClick();
		assertEquals(w * 3 / 2, width(image));
		zoomIn.performClick();
		zoomIn.performClick();
		assertEquals(w * 2, width(image));
		AppHost.screenshot(viewer, "older_viewer");
		zoomOut.performClick();
		zoomOut.performClick();
		zoomOut.performClick();
		assertEquals(w, width(image));

		// 保存 leaves the picture on the SD card, in the app's picture folder; without a card it says so
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppHost.tap(viewer.findViewById(R.id.btIvSave));
		assertEquals("图片已保存到" + Constance.DOIT_DIR, ShadowToast.getTextOfLatestToast());
		// The file name is the picture URL with every character other than a word character, dot
		// or hyphen turned into '_', under DOIT_DIR. Its width equals w, so the unzoomed picture
		// is what gets saved.
		byte[] saved = Files.readAllBytes(Paths.get(Constance.DOIT_DIR + picture.replaceAll("[^\\w.-]", "_")));
		assertEquals(w, BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AppHost.tap(viewer.findViewById(R.id.btIvSave));
		assertEquals("没有SD卡, 无法保存", ShadowToast.getTextOfLatestToast());
	}

	/** Tabs opened without the network list nothing; once it is back the menu's refresh lists page 1. */
	@Test
	public void tabsOpenedOfflineRefreshOnline() throws Exception {
		// The network is taken away by clearing the active NetworkInfo, and the original is kept
		// so it can be put back.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Tab0Activity tabs = AppHost.launch(Tab0Activity.class, null);
		Menu menu = new RoboMenu(tabs);
		tabs.onCreateOptionsMenu(menu);
		String[] types = { "ttlist", "cloud" };
		for (int i = 0; i < 2; i++) {
			// The tab buttons are clicked directly, since tab() would wait for rows that never
			// come offline.
			tabs.findViewById(i == 0 ? R.id.n_button0 : R.id.n_button1).performClick();
			ListView lv = (ListView) tabs.getCurrentActivity().findViewById(R.id.news_lv);
			// A 500 ms pause lets the offline open settle before the network returns.
			AppHost.settle(() -> false, 500);
			shadowOf(cm).setActiveNetworkInfo(online);
			// Refresh with the network back lists page 1 of the tab now shown.
			tabs.onOptionsItemSelected(menu.getItem(0));
			String first = title(page(types[i], i == 0 ? 5 : 10, 1), 0);
			assertTrue(AppHost.settle(() -> AppHost.text(lv).contains(first), 5000));
			// The network goes away again so the next tab also opens offline.
			shadowOf(cm).setActiveNetworkInfo(null);
		}
		shadowOf(cm).setActiveNetworkInfo(online);
	}

	/** A headline with a short summary is listed; refreshes keep one picture timer, closing stops it. */
	@Test
	public void headlinesShortSummaryOneTimer() throws Exception {
		// Until the finally block clears it, list requests get this one-item body, with an empty
		// picture and a one-character summary.
		StubServer.faults().put("article.show.list.do", "[{\"id\":\"2001\",\"title\":\"短讯\",\"picture\":\"\",\"summary\":\"短\","
				+ "\"siteid\":\"2\",\"articletype\":0,\"adType\":0}]");
		try {
			long before = timers();
			ActivityController<TouTiaoActivity> screen = Robolectric.buildActivity(TouTiaoActivity.class).setup();
			assertTrue(AppHost.settle(() -> AppHost.text(screen.get().findViewById(R.id.news_lv)).contains("短讯\n"), 5000));
			screen.get().refresh();
			screen.get().refresh();
			// Two refreshes leave exactly one more Timer thread than before the screen opened;
			// destroying the screen brings the count back down.
			assertTrue(AppHost.settle(() -> timers() == before + 1, 2000));
			screen.pause().stop().destroy();
			assertTrue(AppHost.settle(() -> timers() == before, 2000));
		} finally {
			StubServer.faults().clear();
		}
	}

	private static long timers() {
		// Counts live threads whose names start with the prefix java.util.Timer gives unnamed
		// timers. Any such timer in the JVM is counted, hence the before/after comparison.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	/** Scrolled to the end, back, then down two rows at a time, as a finger would (rows are used again): only read articles are grey. */
	private static void onlyReadGrey(ListView lv, String type, int size) throws Exception {
		// Pages 1 and 2 are merged, so any row shown after one page-on can be matched by title.
		JSONArray page = page(type, size, 1), page2 = page(type, size, 2);
		for (int k = 0; k < size; k++) {
			page.put(page2.get(k));
		}
		int checked = 0;
		// to starts at -2: the first pass selects the last item (scrolled to the end), then 0, 2,
		// 4 and so on. For 21 items that is 20, 0, 2, ..., 20, so views are reused and rebound.
		for (int to = -2; to < lv.getCount(); to += 2) {
			lv.setSelection(to == -2 ? lv.getCount() - 1 : to);
			// Idling lets the list lay out its children for the new selection.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (int i = 0; i < lv.getChildCount(); i++) {
				TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.tvTitle);
				// Header and footer rows have no tvTitle, so t is null and they are skipped.
				for (int k = 0; t != null && k < page.length(); k++) {
					if (title(page, k).equals(t.getText().toString())) {
						boolean read = HostoryConfigData.getInstance().containsConfig(page.getJSONObject(k).getString("id"));
						assertEquals(t.getText().toString(), read ? 0xff747373 : Color.BLACK, t.getCurrentTextColor());
						checked++;
					}
				}
			}
		}
		// At least one row must have matched, so the check cannot pass with nothing compared.
		assertTrue(checked > 0);
	}

	/** Clicks the tab's column and waits for its list's page 1. */
	private static ListView tab(Tab0Activity tabs, int i) {
		// Column buttons in tab order, matching the types arrays used by the tests.
		int[] columns = { R.id.n_button0, R.id.n_button1, R.id.n_button2, R.id.n_button3, R.id.n_button4, R.id.n_button5 };
		tabs.findViewById(columns[i]).performClick();
		ListView lv = (ListView) tabs.getCurrentActivity().findViewById(R.id.news_lv);
		// More items than headers plus the footer means at least one article row has arrived.
		assertTrue(AppHost.settle(() -> lv.getCount() > lv.getHeaderViewsCount() + 1, 5000));
		return lv;
	}

	private static void click(ListView lv, int position) {
		// The row view is built from the adapter, not taken from the visible children, so
		// positions off screen can be clicked too.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getItemIdAtPosition(position));
	}

	private static TextView row(ListView lv, int position) {
		// A freshly built row shows the read/unread colour as the adapter binds it now.
		return (TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.tvTitle);
	}

	private static String title(ListView lv, int position) {
		return row(lv, position).getText().toString();
	}

	private static String title(JSONArray page, int i) {
		return page.optJSONObject(i).optString("title");
	}

	private static int width(ImageView image) {
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
	}

	/** The page the article screen's bridge holds for shownews.html. */
	private static String content(WebView wv) {
		try {
			// The object registered under the JavaScript name "news" is called through reflection.
			// Any failure is rethrown unchecked so the wait lambdas can call this without a throws
			// clause.
			Object news = shadowOf(wv).getJavascriptInterface("news");
			Method m = news.getClass().getMethod("getContent");
			m.setAccessible(true);
			return String.valueOf(m.invoke(news));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONArray page(String type, int size, int page) throws Exception {
		return new JSONArray(get(LIST + type + "&requestNum=" + size + "&page=" + page));
	}

	private static JSONArray comments(String id) throws Exception {
		// Comments for one article: up to 100 on page 1, siteId 3.
		return new JSONArray(get(LIST + "comment&page=1&requestNum=100&siteId=3&articleId=" + id));
	}

	private static String get(String url) throws Exception {
		// The whole response is read as UTF-8, and try-with-resources closes the stream.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Android's own TabHost, TabSpec, ActivityGroup and TabActivity run: Robolectric's stand-ins for them start no tab content. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Like RealTabHost, these shadows replace none of their class's methods, so the Android code
	// itself runs.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// RealTabActivity extends this because Robolectric shadows must follow the class hierarchy, as
	// TabActivity extends ActivityGroup.
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	/**
	 * The host's part of LocalActivityManager: each tab's activity is started as Android starts an
	 * embedded one (its window goes into the tab, not onto the screen), resumed while it is the
	 * shown tab of a resumed TabActivity, paused otherwise.
	 */
	@Implements(LocalActivityManager.class)
	public static class HostedTabs {
		/**
		 * One controller per tab id, kept for the host's life, so switching back to a tab reuses
		 * the same activity and its state.
		 */
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
		/**
		 * Id of the shown tab; null until the first startActivity.
		 */
		private String current;
		/**
		 * Mirrors the host's dispatchResume and dispatchPause, so a tab is resumed only while the
		 * host is.
		 */
		private boolean resumed;

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// Starting the id already shown does nothing but return its window.
			if (!id.equals(current)) {
				// The outgoing tab is paused only if it had been resumed.
				if (current != null && resumed) {
					started.get(current).pause();
				}
				ActivityController<? extends Activity> tab = started.get(id);
				if (tab == null) {
					Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
					// A new tab is created, started and post-created but not resumed. A tab
					// started before the host resumes waits for dispatchResume.
					started.put(id, tab = Robolectric.buildActivity(type, intent).create().start().postCreate(null));
				}
				current = id;
				if (resumed) {
					tab.resume();
				}
			}
			// The tab's window is returned, so the TabHost puts that window's view into its
			// content area.
			return started.get(id).get().getWindow();
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			if (current != null) {
				started.get(current).resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			resumed = false;
			if (current != null) {
				started.get(current).pause();
			}
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// Null when no tab has been started yet.
			return current == null ? null : started.get(current).get();
		}

		@Implementation
		protected String getCurrentId() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			// Null for an id that was never started.
			return started.containsKey(id) ? started.get(id).get() : null;
		}
	}
}
