/*
 * Tests MainActivity's side-bar offline download and the push notifications under Robolectric,
 * with the local server started before each test. Robolectric does not run started services on its
 * own: startRequestedService takes the requested intent from the shadow application and builds the
 * service with a ServiceController. It keeps the controller in running, so a repeated start of a
 * live service reaches the same instance. Network state is set on the shadowed
 * ConnectivityManager, and expected titles and ids come from the server through get.
 */
package com.sellelia.doitandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.sellelia.adapter.MessageService;
import com.sellelia.adapter.OffDownLoadService;
import com.sellelia.doitandroid.activitys.DoitApplication;
import com.sellelia.doitandroid.activitys.MainActivity;
import com.sellelia.doitandroid.activitys.NewsDetailActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The side bar's offline download and the push notifications of the main version. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePushTest {
	/**
	 * Ends with actionType=, so a channel type is appended to query its first page of 10.
	 */
	private static final String LIST = "http://mapi.news.example/api/article.show.list.do?requestNum=10&page=1&actionType=";
	/**
	 * Controller of the service last started by startRequestedService; it is checked so that a
	 * second start of the same live service does not create a new one.
	 */
	private ServiceController<? extends Service> running;

	@Before
	public void setUp() {
		AppHost.server();
	}

	/**
	 * A new user downloads over mobile data (after the confirm), loses the network, opens the app
	 * again: every channel lists its downloaded rows and an article opens from its file. A later
	 * download (over Wi-Fi, no confirm) fetches again.
	 */
	@Test
	public void offlineDownloadThenNoNetwork() throws Exception {
		MainActivity main = AppHost.launch(MainActivity.class, null);
		main.findViewById(R.id.offline_Button).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Over mobile data, the offline button first asks for confirmation with this message.
		assertEquals("当前连接为手机网络,确定要下载吗？", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		download();

		// Removes the network before relaunching, so the new MainActivity must use the downloaded
		// data.
		network(null);
		main = AppHost.launch(MainActivity.class, null);
		ListView side = (ListView) main.findViewById(R.id.sidebar_ListView);
		// Channel types in side-bar order, rows 1 to 6.
		String[] types = { "ttlist", "cloud", "storage", "industry", "server", "security" };
		String title = null, id = null;
		for (int row = 1; row <= types.length; row++) {
			side.performItemClick(null, row, 0);
			AppHost.settle(() -> true, 0);
			// The server's first item for this channel; its title must appear on screen. After the
			// loop, title and id belong to the last channel.
			JSONObject first = new JSONArray(get(LIST + types[row - 1])).getJSONObject(0);
			title = first.getString("title");
			id = first.getString("id");
			assertTrue(types[row - 1], AppHost.text(main.getWindow().getDecorView()).contains(title));
			// Every channel switch without a network shows the no-network notice.
			assertEquals("当前无网络", ShadowToast.getTextOfLatestToast());
		}
		rowWithText(main, title).performClick();
		Activity detail = AppHost.follow(2000);
		// The article comes from loadDataWithBaseURL, that is from its downloaded file, and
		// carries its title but no images.
		String page = shadowOf((WebView) detail.findViewById(R.id.news_detail_WebView)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains(title));
		assertFalse(page.contains("<img"));

		main.findViewById(R.id.offline_Button).performClick();
		assertEquals("当前无网络连接", ShadowToast.getTextOfLatestToast());
		// Without a network, the button only shows the notice and requests no download service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

		// Downloaded articles are stored as doit/<id>.html under the SD-card directory. Deleting
		// one proves the second download writes it again.
		File file = new File(Utils.getSDCardDir() + "doit/" + id + ".html");
		assertTrue(file.delete());
		// Over Wi-Fi the offline button starts the download without asking.
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		main.findViewById(R.id.offline_Button).performClick();
		download();
		assertTrue(file.exists());
	}

	/** A push item becomes a notification; tapping it opens the article, whose Back returns to the main screen. */
	@Test
	public void pushItemOpensItsArticle() throws Exception {
		// The application requested MessageService at start; it is built from that intent here.
		startRequestedService(MessageService.class);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		JSONArray items = new JSONArray(get("http://api.newsapp.example/api/article.show.list.do?actionType=androidPushNotic&requestNum=5&page=1"));
		// the first poll comes 10 s after the start, then one notification every 2 s
		assertTrue(AppHost.settle(() -> shadowOf(nm).size() == items.length(), 30000));
		JSONObject item = items.getJSONObject(0);
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals(item.getString("pushTitle"), shadowOf(n).getContentTitle());
		assertEquals(item.getString("pushContent"), shadowOf(n).getContentText());

		// Sending the notification's PendingIntent stands in for the user's tap.
		n.contentIntent.send();
		Activity detail = AppHost.follow(2000);
		assertTrue(detail instanceof NewsDetailActivity);
		WebView web = (WebView) detail.findViewById(R.id.news_detail_WebView);
		assertTrue(AppHost.settle(() -> "file:///android_asset/shownews.html".equals(shadowOf(web).getLastLoadedUrl()), 5000));
		Object bridge = shadowOf(web).getJavascriptInterface("news");
		Method content = bridge.getClass().getMethod("getContent");
		content.setAccessible(true);
		// The article the bridge hands to the page includes the push title.
		assertTrue(((String) content.invoke(bridge)).contains(item.getString("pushTitle")));

		detail.findViewById(R.id.back_Button).performClick();
		assertTrue(detail.isFinishing());
		// Back from a pushed article starts MainActivity.
		assertTrue(AppHost.follow(2000) instanceof MainActivity);
	}

	/** A push service destroyed before its first poll (10 s after the start) polls no more. */
	@Test
	public void destroyedPushServicePollsNoMore() {
		// isPushData on means the service would poll. It is built and destroyed at once, and the
		// 14 s wait passes the 10 s point of its first poll.
		DoitApplication.isPushData = true;
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Robolectric.buildService(MessageService.class).create().destroy();
		AppHost.settle(() -> false, 14000);
		assertEquals(0, shadowOf(nm).size());
	}

	/** Starts the download the side bar asked for and waits for its end. */
	private void download() throws Exception {
		// The settle with a condition already true and no wait lets the start toast be checked.
		AppHost.settle(() -> true, 0);
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		startRequestedService(OffDownLoadService.class);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The download shows a progress notification under OFFLINEDOWNLOAD_NOTIFICATION_ID while
		// it runs.
		Notification progress = shadowOf(nm).getNotification(OffDownLoadService.OFFLINEDOWNLOAD_NOTIFICATION_ID);
		assertNotNull("download runs", progress);
		assertEquals("正在离线下载", progress.tickerText);
		// The whole download must finish within 60 s, signalled by the completion toast.
		assertTrue(AppHost.settle(() -> "离线下载完成".equals(ShadowToast.getTextOfLatestToast()), 60000));
		// The progress notification is removed when the download ends.
		assertNull(shadowOf(nm).getNotification(OffDownLoadService.OFFLINEDOWNLOAD_NOTIFICATION_ID));
	}

	/** As Android: the service asked for is created unless it still runs, then given the start. */
	private void startRequestedService(Class<? extends Service> type) {
		// Discards requested starts of other service classes until one for type is found or the
		// queue is empty.
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& !next.getComponent().getClassName().equals(type.getName())) {
		}
		assertNotNull(type.getSimpleName() + " started", next);
		// A same-class service that has not stopped itself gets the new intent with start id 2.
		// Otherwise a new controller is created and started with start id 1.
		if (running != null && running.get().getClass() == type && !shadowOf(running.get()).isStoppedBySelf()) {
			running.withIntent(next).startCommand(0, 2);
		} else {
			running = Robolectric.buildService(type, next).create().startCommand(0, 1);
		}
	}

	private static void network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	private static View rowWithText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// The first view carrying the text. Climbing parents until a direct child of a ListView
		// gives its row.
		View row = found.get(0);
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		return row;
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole response and decodes it as UTF-8.
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
