/*
 * Covers the older screens: favourites, sharing, push notices and offline download. Each test
 * drives activities, services and WebView bridges under Robolectric against the local server
 * started in setUp. Channel screens are launched one class per channel and waited on in channel,
 * and services are built from the intents the application requested. Some state lives beyond a
 * test: the favourites store is emptied at the start of the tests that use it, and GlobalData's
 * bind flags are reset. The push test finds the service's polling thread among all live threads so
 * it can wake the thread and watch it end.
 */
package com.sellelia.doitandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priromex.common.GlobalData;
import com.sellelia.doitandroid.activitys.DoitApplication;
import com.sellelia.doitandroid.activitys.MainActivity;
import com.sellelia.doitandroid.activitys.OffDownloadActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.club.InvitationContentActivity;
import com.sellelia.doitandroid.news.Cio;
import com.sellelia.doitandroid.news.Cloud;
import com.sellelia.doitandroid.news.CollectionActivity;
import com.sellelia.doitandroid.news.CollectionDetailActivity;
import com.sellelia.doitandroid.news.NewsDetailActivity;
import com.sellelia.doitandroid.news.NewsListView;
import com.sellelia.doitandroid.news.NewsPushDetailActivity;
import com.sellelia.doitandroid.news.OffDownloadDetailActivity;
import com.sellelia.doitandroid.news.Secu;
import com.sellelia.doitandroid.news.Server;
import com.sellelia.doitandroid.news.ShareActivity;
import com.sellelia.doitandroid.news.Storage;
import com.sellelia.doitandroid.news.TouTiaoActivity;
import com.sellelia.doitandroid.pojo.Article;
import com.sellelia.doitandroid.pojo.Collection;
import com.sellelia.doitandroid.service.NewsPushService;
import com.sellelia.doitandroid.service.OfflineDownloadService;
import com.sellelia.doitandroid.utils.CollectionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The older favourites, sharing, push and offline download. Robolectric's TabHost keeps
 * its own tab model and shows every tab's list at once: the shown tab is its getCurrentView().
 */
@RunWith(RobolectricTestRunner.class)
public class OlderMiscTest {
	/**
	 * Ends with actionType=, so a type and optional paging parameters are appended.
	 */
	private static final String API = "http://m.newsportal.example/api/article.show.list.do?actionType=";

	@Before
	public void setUp() {
		AppHost.server();
	}

	/** Two articles and a topic saved on their screens are listed under 新闻/帖子, open, and a long-pressed one is deleted. */
	@Test
	public void favouritesListOpenAndDelete() throws Exception {
		// a new user has none (the favourites' connection outlives a test here)
		CollectionManager saved = new CollectionManager(RuntimeEnvironment.getApplication());
		// Empties the store by reading up to 100 saved items of each type, 1 and 2, from page 1
		// and deleting each by its cid.
		for (int type = 1; type <= 2; type++) for (Collection c : saved.getColletionByPage(1, 100, type)) saved.delete(c.getCid());
		ListView list = channel(Cloud.class);
		// Channel lists here have no header, so positions 0 and 1 are the first two articles.
		Article[] rows = { (Article) list.getItemAtPosition(0), (Article) list.getItemAtPosition(1) };
		String[] titles = { rows[0].getTitle(), rows[1].getTitle() };
		// the first from its row, the second by a tap at the article's right edge; each saved with 收藏
		AppHost.tap(list.getChildAt(0));
		Activity article = AppHost.follow(2000);
		assertTrue(article instanceof NewsDetailActivity);
		AppHost.tap(article.findViewById(R.id.collect_button));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// A tap 10 pixels inside the right edge, at y = 100, moves the screen to the next row's
		// article, so newsId becomes row 1's id.
		AppHost.tap(article.findViewById(R.id.wv), article.getResources().getDisplayMetrics().widthPixels - 10, 100);
		assertEquals(rows[1].getId(), NewsDetailActivity.newsId);
		AppHost.tap(article.findViewById(R.id.collect_button));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// A topic screen is opened with tid, fid and title extras, as a tap from the forum would
		// open it.
		Intent topic = new Intent().putExtra("tid", "10101").putExtra("fid", "101").putExtra("title", "帖子一");
		WebView page = (WebView) AppHost.launch(InvitationContentActivity.class, topic).findViewById(R.id.bbswebview);
		assertTrue(AppHost.settle(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null, 5000));
		// Finds the first link whose URL ends in type=2; group(1) is that URL without the quotes.
		Matcher save = Pattern.compile("href=\"([^\"]*type=2)\"").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
		assertTrue(save.find());
		// Hands the link to the page's WebViewClient, as the WebView does when the link is tapped.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, save.group(1)); // the page's 收藏 link
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		CollectionActivity fav = AppHost.launch(CollectionActivity.class, null);
		ListView news = (ListView) fav.getTabHost().getCurrentView();
		// The latest save comes first, so the list begins with titles[1] followed by a line break.
		assertTrue(AppHost.text(news).startsWith(titles[1] + "\n")); // the latest first, each with its own summary
		for (int i = 0; i < 2; i++) {
			// Row i shows rows[1 − i]'s summary: row 0 the second article, row 1 the first.
			assertEquals(rows[1 - i].getSummary(), ((TextView) news.getChildAt(i).findViewById(R.id.tvSummary)).getText().toString());
		}
		// Row 1 is the first saved article, so its body must contain titles[0].
		news.performItemClick(news.getChildAt(1), 1, 1);
		Activity detail = AppHost.follow(2000);
		assertTrue(detail instanceof CollectionDetailActivity);
		WebView body = (WebView) detail.findViewById(R.id.wv);
		assertTrue(AppHost.settle(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null, 5000));
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains(titles[0]));

		// rb2 switches to the posts tab, whose list is lv3.
		fav.findViewById(R.id.rb2).performClick();
		ListView posts = (ListView) fav.getTabHost().getCurrentView();
		assertEquals(R.id.lv3, posts.getId());
		assertTrue(AppHost.text(posts).startsWith("帖子一\n"));
		posts.performItemClick(posts.getChildAt(0), 0, 0);
		// A saved topic reopens InvitationContentActivity with its tid and fid.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InvitationContentActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("10101", opened.getStringExtra("tid"));
		assertEquals("101", opened.getStringExtra("fid"));

		fav.findViewById(R.id.rb1).performClick();
		// A long press offers a dialog, whose item 0 deletes the row.
		news.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame lays the list out again
		assertFalse(AppHost.text(news).contains(titles[1]));
		// A fresh screen reads the store again, so the deletion is checked as persisted.
		fav = AppHost.launch(CollectionActivity.class, null);
		String left = AppHost.text(fav.getTabHost().getCurrentView());
		assertFalse(left.contains(titles[1]));
		assertTrue(left.contains(titles[0]));
	}

	/** 45 saved articles: 加载更多 adds the next 20, also after an article was opened and closed. */
	@Test
	@Config(shadows = { OlderNewsTest.RealTabHost.class, OlderNewsTest.RealTabSpec.class, OlderNewsTest.RealActivityGroup.class,
			OlderNewsTest.RealTabActivity.class, OlderNewsTest.HostedTabs.class })
	public void favouritesPageOnAfterReturning() throws Exception {
		CollectionManager saved = new CollectionManager(RuntimeEnvironment.getApplication());
		for (int type = 1; type <= 2; type++) for (Collection c : saved.getColletionByPage(1, 100, type)) saved.delete(c.getCid());
		// 45 articles with ids 9001 to 9045 and titles 收藏1 to 收藏45, all of type 1.
		for (int i = 1; i <= 45; i++) saved.save(new Collection(String.valueOf(9000 + i), "收藏" + i, "摘要" + i, 1));
		ActivityController<CollectionActivity> screen = Robolectric.buildActivity(CollectionActivity.class).setup();
		ListView news = (ListView) screen.get().findViewById(R.id.lv2);
		// A page holds 20 rows plus the footer, count 21; one tap on the footer makes it 41.
		// Latest first, position 20 holds 收藏25, because 45 − 20 = 25.
		for (int round = 0; round < 2; round++) { // 20 rows, 加载更多 adds the next 20
			// Selecting the last position lays out the footer as the last child, ready for the
			// tap.
			news.setSelection(news.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			AppHost.tap(news.getChildAt(news.getChildCount() - 1));
			assertTrue(AppHost.settle(() -> news.getCount() == 41, 3000));
			assertEquals("收藏25", ((Collection) news.getItemAtPosition(20)).getTitle());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			AppHost.tap(news.getChildAt(1));
			assertTrue(AppHost.follow(2000) instanceof CollectionDetailActivity);
			// Coming back from the article reloads page 1, so the count drops to 21. The second
			// round checks that paging still works after that.
			screen.pause().stop().restart().start().resume(); // back from the article: page 1 again
			assertEquals(21, news.getCount());
		}
	}

	/**
	 * From the article screen each service is bound on the first press, shares on the second. Sina
	 * and Tencent say 分享成功 and close; for Renren the code shows nothing after the share: its
	 * success is the bind's 绑定成功/已经绑定 and no failure, the screen staying open.
	 */
	@Test
	public void shareThroughEachService() throws Exception {
		// Every service starts unbound, so the first press binds and the second shares.
		GlobalData.isBindSina = GlobalData.isBindTencent = GlobalData.isBindRenren = false;
		ListView list = channel(Cloud.class);
		String title = ((Article) list.getItemAtPosition(0)).getTitle();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity article = AppHost.follow(2000);
		// Items 0 to 2 of the share dialog each pick one service.
		for (int item = 0; item < 3; item++) {
			article.findViewById(R.id.share_button).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			Activity share = AppHost.follow(2000);
			assertTrue(share instanceof ShareActivity);
			// The share text opens with the article title between 《 and 》.
			assertTrue(((TextView) share.findViewById(R.id.share_text)).getText().toString().startsWith("《" + title + "》"));
			TextView bind = (TextView) share.findViewById(R.id.bind);
			assertEquals("未绑定", bind.getText().toString());
			share.findViewById(R.id.share_bt).performClick();
			assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
			assertEquals("已经绑定", bind.getText().toString());
			share.findViewById(R.id.share_bt).performClick();
			// The first two services confirm with a toast and finish. For the third, after a 1 s
			// wait the bind toast is still the latest and the screen is open.
			if (item < 2) {
				assertTrue(AppHost.settle(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
				assertTrue(share.isFinishing());
			} else {
				AppHost.settle(() -> false, 1000);
				assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
				assertFalse(share.isFinishing());
			}
		}
	}

	/** Push switched on before the start: the server's notices each show once, not again on the next poll, and open their article. */
	@Test
	@Config(application = PushOn.class)
	public void pushShowsOnceAndOpensItsArticle() throws Exception {
		// PushOn switched push on, so the application requested NewsPushService at start, and the
		// service is built from that intent.
		ServiceController<NewsPushService> service = Robolectric.buildService(NewsPushService.class, requested(NewsPushService.class)).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		JSONArray items = new JSONArray(get(API + "notice"));
		// one notification, then 2 s before the next
		assertTrue(AppHost.settle(() -> shadowOf(nm).size() == items.length(), 5000 + 2000 * items.length()));
		for (int i = 0; i < items.length(); i++) {
			assertEquals(items.getJSONObject(i).getString("title"), shadowOf(shadowOf(nm).getNotification(i)).getContentTitle());
		}
		Notification first = shadowOf(nm).getNotification(0);
		// Notices play the raw resource notice as their sound.
		assertEquals(Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.notice), first.sound);

		AppHost.settle(() -> false, 2500); // the last notice's 2 s, then the hour's wait
		Thread poller = poller();
		// Interrupting ends the polling thread's wait, so it polls again. Within 3 s no notice may
		// be shown a second time.
		poller.interrupt(); // the hour's wait is over: the next poll
		assertFalse(AppHost.settle(() -> shadowOf(nm).size() > items.length(), 3000));

		first.contentIntent.send();
		Activity detail = AppHost.follow(2000);
		assertTrue(detail instanceof NewsPushDetailActivity);
		// Opening the notice cancels its notification.
		assertNull(shadowOf(nm).getNotification(0));
		WebView web = (WebView) detail.findViewById(R.id.wv);
		assertTrue(AppHost.settle(() -> "file:///android_asset/shownews.html".equals(shadowOf(web).getLastLoadedUrl()), 5000));
		Object bridge = shadowOf(web).getJavascriptInterface("news");
		Method content = bridge.getClass().getMethod("getContent");
		content.setAccessible(true);
		assertTrue(((String) content.invoke(bridge)).contains(items.getJSONObject(0).getString("title")));
		// push switched off while the poll walks its notices: the poll stops without failing
		Throwable[] failed = new Throwable[1];
		// Records anything the polling thread throws, so a crash is caught here instead of being
		// lost.
		poller.setUncaughtExceptionHandler((t, e) -> failed[0] = e);
		service.destroy();
		// Interrupts repeatedly so that any wait ends, until the thread has exited within 8 s.
		assertTrue(AppHost.settle(() -> { poller.interrupt(); return !poller.isAlive(); }, 8000));
		assertNull(failed[0]);
	}

	/** The download runs with its progress screen; without the network each channel and the headlines list their rows and an article opens from its file. */
	@Test
	public void offlineDownloadThenNoNetwork() throws Exception {
		for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			// Push is off by default, so no NewsPushService start may have been requested.
			assertFalse("push is off by default", started.getComponent().getClassName().equals(NewsPushService.class.getName()));
		}
		Robolectric.buildService(OfflineDownloadService.class, new Intent(RuntimeEnvironment.getApplication(), OfflineDownloadService.class))
				.create().startCommand(0, 1);
		// MainActivity.offdown is 1 while the download runs and 0 once it ends.
		assertEquals(1, MainActivity.offdown);
		OffDownloadActivity progress = AppHost.launch(OffDownloadActivity.class, null);
		// The confirm button appears only when the download is complete; the wait allows 60 s.
		assertTrue(AppHost.settle(() -> progress.findViewById(R.id.confirm_button).isShown(), 60000));
		assertTrue(AppHost.text(progress.getWindow().getDecorView()).startsWith("离线下载完成！"));
		// A finished download leaves the progress bar at 70.
		assertEquals(70, ((ProgressBar) progress.findViewById(R.id.offline_down_pb)).getProgress());
		assertEquals("离线下载完成", ShadowToast.getTextOfLatestToast());
		assertEquals(0, MainActivity.offdown);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(OfflineDownloadService.OFFLINEDOWNLOAD_NOTIFICATION_ID));

		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Screen classes are in the same order as types, so index i pairs a screen with its type.
		List<Class<? extends NewsListView>> screens = List.of(Cloud.class, Storage.class, Cio.class, Server.class, Secu.class);
		String[] types = { "cloud", "storage", "industry", "server", "security" };
		for (int i = 0; i < types.length; i++) {
			ListView list = channel(screens.get(i));
			// The type is the failure message. The first row must match the server's first title
			// for that type.
			assertEquals(types[i], new JSONArray(get(API + types[i] + "&requestNum=10&page=1")).getJSONObject(0).getString("title"),
					((Article) list.getItemAtPosition(0)).getTitle());
		}
		TouTiaoActivity headlines = AppHost.launch(TouTiaoActivity.class, null);
		// The headlines are asked for 5 items, and their first title must appear on screen.
		String top = new JSONArray(get(API + "ttlist&requestNum=5&page=1")).getJSONObject(0).getString("title");
		assertTrue(AppHost.settle(() -> AppHost.text(headlines.getWindow().getDecorView()).contains(top), 5000));
		ListView cloud = channel(Cloud.class);
		Article a = (Article) cloud.getItemAtPosition(0);
		AppHost.tap(cloud.getChildAt(0));
		Activity detail = AppHost.follow(2000);
		// Without a network, a row opens OffDownloadDetailActivity, which reads the downloaded
		// file.
		assertTrue(detail instanceof OffDownloadDetailActivity);
		assertEquals("云计算", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
		// The loaded URL is a file URI; its path locates the file, named after the article's id.
		File file = new File(Uri.parse(shadowOf((WebView) detail.findViewById(R.id.wv)).getLastLoadedUrl()).getPath());
		assertEquals(a.getId() + ".html", file.getName());
		String html = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(html.contains(a.getTitle()));
		assertFalse(html.contains("<img"));
	}

	/** The application as the host starts it after the user switched push on (SettingActivity's allow_push). */
	public static class PushOn extends DoitApplication {
		@Override
		public void onCreate() {
			// Commits allow_push before super.onCreate, so the application sees push switched on
			// during its own start.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("allow_push", true).commit();
			super.onCreate();
		}
	}

	/** Starts a channel screen and waits for its rows. */
	private static ListView channel(Class<? extends NewsListView> type) {
		// Each channel screen's list is news_lv.
		ListView list = (ListView) AppHost.launch(type, null).findViewById(R.id.news_lv);
		// Waits up to 10 s for an adapter and more than two laid-out rows.
		assertTrue(AppHost.settle(() -> list.getAdapter() != null && list.getChildCount() > 2, 10000));
		return list;
	}

	private static Intent requested(Class<? extends Service> type) {
		Intent next;
		// Discards requested starts of other service classes until one for type is found or the
		// queue is empty.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& !next.getComponent().getClassName().equals(type.getName())) {
		}
		assertTrue(type.getSimpleName() + " started", next != null);
		return next;
	}

	/** The push service's polling thread. */
	private static Thread poller() {
		// Scans every live thread's stack for a frame whose class name begins with
		// NewsPushService's name, which also matches its nested classes. The first such thread is
		// returned.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().startsWith(NewsPushService.class.getName())) {
					return t;
				}
			}
		}
		// No such thread means the service is not polling, which fails the test.
		throw new AssertionError("no polling thread");
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole response and decodes it as UTF-8.
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
