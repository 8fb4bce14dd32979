/*
 * Exercises the forum screens against StubServer. Each activity is launched by an intent, the
 * activities it starts are followed, and what the screens show is compared with JSON fetched
 * straight from the API. Some tests make an endpoint answer with a set body through
 * StubServer.faults(), which tearDown clears. setUp also clears the user in both GlobalData and
 * GlobalValues, so each test starts logged out. Topic pages are read from the WebView's last
 * loaded HTML, and their links are followed through its WebViewClient.
 */
package com.sellelia.doitandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.priromex.common.GlobalData;
import com.sellelia.bean.GlobalValues;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.club.ClubHomePageActivity;
import com.sellelia.doitandroid.club.ClubPlateActivity;
import com.sellelia.doitandroid.club.InvitationContentActivity;
import com.sellelia.doitandroid.club.InvitationListActivity;
import com.sellelia.doitandroid.club.ReplayTipActivity;
import com.sellelia.doitandroid.club.SendTipActivity;
import com.sellelia.doitandroid.user.UserLoginActivity;
import com.sellelia.utils.Utils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** The older forum (club) screens, started by intent. */
@RunWith(RobolectricTestRunner.class)
public class ClubTest {
	/**
	 * The base of the endpoints the tests fetch directly, to learn what the screens should show.
	 */
	private static final String API = "http://m.newsportal.example/api/";

	@Before
	public void setUp() {
		AppHost.server();
		// Both user stores are cleared, so no test starts with a user left by another.
		GlobalData.setUsername(null);
		GlobalValues.getInstance().username = null;
	}

	@After
	public void tearDown() {
		// Cleared after each test, so one test's set replies cannot reach the next.
		StubServer.faults().clear();
	}

	/** Boards → sub-boards → the board's header, title and topics (all, then digest; 发帖 composes) → the topic's pages. */
	@Test
	public void boardToTopicShowsServerContent() throws Exception {
		Activity home = AppHost.launch(ClubHomePageActivity.class, intent(ClubHomePageActivity.class));
		tap(home, "技术交流");
		Activity subs = AppHost.follow(5000);
		tap(subs, "存储与服务器");
		Activity list = AppHost.follow(5000);
		// The same query the topic list is expected to make, with an empty digest for all topics,
		// fetched to learn what it should show.
		JSONArray all = new JSONArray(get(API + "bbs.topic.list.do?fid=102&page=1&requestNum=20&digest="));
		assertTrue(shows(list, all.getJSONObject(0).getString("subejct")));
		String shown = AppHost.text(list.getWindow().getDecorView());
		// AppHost.text lists shown texts one per line in view order, so this checks the header's
		// board name, label and count as consecutive lines, and the tab and paging buttons in
		// sequence.
		assertTrue(shown, shown.contains("存储与服务器\n主题: \n" + all.length() + "\n") && shown.contains("版主: 磁盘阵列")
				&& shown.contains("全部\n精华\n上一页\n1/1\n下一页\n发 帖\n"));
		assertEquals(all.length(), rows(list));
		assertEquals("存储与服务器", ((TextView) list.findViewById(R.id.top_title_tx)).getText().toString());
		// AppHost.tap rather than performClick, so the event passes through the window as a
		// finger's would.
		AppHost.tap(list.findViewById(R.id.right_button)); // the top bar's 发帖
		// getNextStartedActivity takes the queued intent without launching it, so the composer is
		// only checked here.
		Intent compose = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SendTipActivity.class.getName(), compose.getComponent().getClassName());
		assertEquals("102", compose.getStringExtra("fid"));

		list.findViewById(R.id.invitationbtn).performClick();
		JSONArray digest = new JSONArray(get(API + "bbs.topic.list.do?fid=102&page=1&requestNum=20&digest=1"));
		// Finds the first topic whose digest is not positive; the wait below uses its subject,
		// which must be gone once the digest list loads.
		int plain = 0;
		while (all.getJSONObject(plain).optInt("digest") > 0) {
			plain++;
		}
		String notDigest = all.getJSONObject(plain).getString("subejct");
		// Waits until that subject has disappeared and rows are back, meaning the digest reply has
		// replaced the list.
		assertTrue(AppHost.settle(() -> !AppHost.text(list.getWindow().getDecorView()).contains(notDigest) && rows(list) > 0, 10000));
		assertEquals(digest.length(), rows(list));

		tap(list, digest.getJSONObject(0).getString("subejct"));
		InvitationContentActivity topic = (InvitationContentActivity) AppHost.follow(5000);
		assertEquals("存储与服务器", ((TextView) topic.findViewById(R.id.top_title_tx)).getText().toString());
		// page() stays null until the WebView first loads data.
		assertTrue(AppHost.settle(() -> page(topic) != null, 10000));
		String page = page(topic);
		// Page 1 holds floors 1 to 10 of two pages, so floor 11 must appear only after the page
		// turn.
		assertTrue(page.contains(digest.getJSONObject(0).getString("subejct")) && page.contains("10楼") && !page.contains("11楼"));
		assertEquals("1 / 2", ((TextView) topic.findViewById(R.id.show_page_TextView)).getText().toString());
		// The button's handler is called directly with a null view.
		topic.nextEvent(null);
		assertTrue(AppHost.settle(() -> page(topic).contains("11楼"), 10000));
	}

	/** The two-level board list opens a board's topics under its name. */
	@Test
	public void plateListOpensBoard() throws Exception {
		Activity plates = AppHost.launch(ClubPlateActivity.class, intent(ClubPlateActivity.class));
		ExpandableListView groups = (ExpandableListView) plates.findViewById(R.id.club_plate_listview);
		// The board list arrives asynchronously; two groups mark that it has loaded.
		assertTrue(AppHost.settle(() -> groups.getExpandableListAdapter().getGroupCount() == 2, 10000));
		groups.expandGroup(1);
		AppHost.settle(() -> shows(plates, "灌水区"), 2000);
		// With only group 1 expanded, flat rows 0 and 1 are the groups, 2 is group 1's first child
		// and 3 its second.
		groups.performItemClick(groups.getChildAt(3), 3, 0);
		Activity list = AppHost.follow(5000);
		assertTrue(shows(list, "轻松聊天，文明发言"));
		assertEquals("灌水区", ((TextView) list.findViewById(R.id.top_title_tx)).getText().toString());
	}

	/** The topic page's links: favourite (once), share offers its five ways. */
	@Test
	public void topicLinksFavouriteAndShare() throws Exception {
		InvitationContentActivity topic = topic("10201");
		click(topic, "type=2");
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// A second favourite of the same topic is refused with its own toast.
		click(topic, "type=2");
		assertEquals("此贴已收藏", ShadowToast.getTextOfLatestToast());
		click(topic, "type=1");
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(5, share.getListView().getCount());
		// Item 3 of the five starts an SMS intent whose body must end with the topic's page
		// address.
		shadowOf(share).clickOnItem(3);
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(sms.getStringExtra("sms_body").endsWith("http://bbs.forum.example/thread-10201-1-1.html"));
	}

	/** After logging in, a reply with a gallery picture and a quote of floor 1 both show in the topic. */
	@Test
	public void replyWithPictureAndQuoteAppearInTopic() throws Exception {
		InvitationContentActivity topic = topic("20102");
		// left_Button opens the reply composer for this topic.
		topic.findViewById(R.id.left_Button).performClick();
		ReplayTipActivity reply = (ReplayTipActivity) AppHost.follow(5000);
		// Submitting with no user opens the login screen; logIn follows it, and the reply screen
		// stays open for use afterwards.
		reply.submitEvent(null);
		logIn();
		reply.selectImageEvent(null);
		// Answers the picker request that selectImageEvent started with RESULT_OK and a PNG file
		// Uri, as a gallery would.
		shadowOf(reply).receiveResult(shadowOf(reply).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(picture(40, 30)));
		send(reply, R.id.replaycontent, "带图的回复");
		sent(reply, "回帖成功");

		// Captures floor 1's author and text from the HTML, so the quote can be checked against
		// them later.
		Matcher floor1 = Pattern.compile("<div class=\"post\"><p><b>([^<]+)</b>[^<]*</p><p>([^<]+)</p>").matcher(page(topic));
		assertTrue(floor1.find());
		// Follows the first link whose address holds pid=, which is floor 1's quote link.
		click(topic, "pid=");
		ReplayTipActivity quote = (ReplayTipActivity) AppHost.follow(5000);
		send(quote, R.id.replaycontent, "引用一楼的回复");
		sent(quote, "回帖成功");

		// A freshly opened topic, so the page holds both new replies.
		String page = page(topic("20102"));
		Matcher img = Pattern.compile("<b>tester</b>[^<]*</p><p>带图的回复</p><p><img src=\"([^\"]+)\"").matcher(page);
		assertTrue(page, img.find());
		// The stored picture is downloaded and decoded; a width of 40 shows the upload kept the
		// image's size.
		byte[] sent = Utils.readInputStream(new URL(img.group(1)).openStream());
		assertEquals(40, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
		assertTrue(page, page.contains("<blockquote>引用 " + floor1.group(1) + "：" + floor1.group(2) + "</blockquote><p>引用一楼的回复</p>"));
	}

	/** A new topic sent from a board's list leads that board's topics. */
	@Test
	public void newTopicAppearsInItsBoard() throws Exception {
		// Opens the topic list of board 202 directly by its bkid extra.
		Activity list = AppHost.launch(InvitationListActivity.class, intent(InvitationListActivity.class).putExtra("bkid", "202"));
		assertTrue(AppHost.settle(() -> rows(list) > 0, 10000));
		list.findViewById(R.id.left_Button).performClick();
		SendTipActivity send = (SendTipActivity) AppHost.follow(5000);
		send.submitEvent(null);
		logIn();
		((EditText) send.findViewById(R.id.sendtitle)).setText("周五下班一起打球");
		send(send, R.id.sentcontent, "球场已订好，六点集合。");
		sent(send, "发帖成功");
		// The new topic must head the server's list, ahead of older topics.
		JSONArray topics = new JSONArray(get(API + "bbs.topic.list.do?fid=202&page=1&requestNum=20&digest="));
		assertEquals("周五下班一起打球", topics.getJSONObject(0).getString("subejct"));
		Activity again = AppHost.launch(InvitationListActivity.class, intent(InvitationListActivity.class).putExtra("bkid", "202"));
		assertTrue(shows(again, "周五下班一起打球"));
	}

	/** Nothing is sent without text; without a network the screens say so and ask nothing. */
	@Test
	public void emptyTextAndNoNetworkSendNothing() throws Exception {
		// A set user keeps the empty-text checks from being diverted to the login screen.
		GlobalData.setUsername("tester");
		ReplayTipActivity reply = AppHost.launch(ReplayTipActivity.class, intent(ReplayTipActivity.class).putExtra("tid", "20201").putExtra("fid", "202"));
		// Text of spaces only counts as empty.
		send(reply, R.id.replaycontent, "   ");
		assertEquals("回复不能为空", ShadowToast.getTextOfLatestToast());
		SendTipActivity post = AppHost.launch(SendTipActivity.class, intent(SendTipActivity.class).putExtra("fid", "202"));
		send(post, R.id.sentcontent, "没有标题");
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the home screen must warn at launch.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity home = AppHost.launch(ClubHomePageActivity.class, intent(ClubHomePageActivity.class));
		assertEquals("当前没有可用网络，请检查网络", ShadowToast.getTextOfLatestToast());
		// A one-second wait, after which no board name may have appeared.
		AppHost.settle(() -> false, 1000);
		assertFalse(AppHost.text(home.getWindow().getDecorView()).contains("技术交流"));
	}

	/**
	 * Board lists cut short say so under the rows they read; a board whose header fails says so and shows its topics;
	 * an empty digest list says there is nothing.
	 */
	@Test
	public void cutShortRepliesSaySo() throws Exception {
		// The second entry has no bkid, so the screens read only the first row whole and must
		// report the rest as cut short.
		String cut = "[{\"bname\":\"存储与服务器\",\"bkid\":\"102\",\"id\":\"9\"},{\"bname\":\"无编号\"}]";
		StubServer.faults().put("bbs.bk.list.do", cut);
		StubServer.faults().put("bbs.zbk.list.do", cut);
		// A body that is not JSON, for the board header.
		StubServer.faults().put("bbs.forum.detail.do", "x");
		Activity home = AppHost.launch(ClubHomePageActivity.class, intent(ClubHomePageActivity.class));
		assertTrue(AppHost.settle(() -> ShadowToast.showedToast("网络正忙请稍候再试..."), 5000));
		tap(home, "存储与服务器");
		// Reset so the busy toast awaited next comes from the sub-board screen.
		ShadowToast.reset();
		Activity subs = AppHost.follow(5000);
		assertTrue(AppHost.settle(() -> ShadowToast.showedToast("网络正忙请稍候再试..."), 5000));
		tap(subs, "存储与服务器");
		Activity list = AppHost.follow(5000);
		JSONArray all = new JSONArray(get(API + "bbs.topic.list.do?fid=102&page=1&requestNum=20&digest="));
		assertTrue(shows(list, all.getJSONObject(0).getString("subejct")));
		// The topic list reports its failed header with a toast differing in punctuation while
		// still showing topics.
		assertTrue(ShadowToast.showedToast("网络正忙,请稍候再试..."));

		StubServer.faults().remove("bbs.forum.detail.do");
		// An empty array makes the digest tab find nothing.
		StubServer.faults().put("bbs.topic.list.do", "[]");
		AppHost.tap(list.findViewById(R.id.invitationbtn));
		assertTrue(AppHost.settle(() -> ShadowToast.showedToast("没有数据..."), 5000));
	}

	/** A page turn that fails says so; a board list cut short in a group's sub-boards keeps only the groups it read whole. */
	@Test
	public void failedPageTurnAndCutPlateListSaySo() throws Exception {
		InvitationContentActivity topic = topic("10101");
		assertEquals("1 / 2", ((TextView) topic.findViewById(R.id.show_page_TextView)).getText().toString());
		// An empty body for the topic detail makes the next page fail to load.
		StubServer.faults().put("bbs.topic.detail.do", "");
		tap(topic, "下一页");
		assertTrue(AppHost.settle(() -> "数据加载错误".equals(ShadowToast.getTextOfLatestToast()), 5000));

		// The second group's only sub-board has no bkid, so only the first group is kept.
		StubServer.faults().put("bbs.bkname.list.do", "[{\"bname\":\"技术交流\",\"abkObj\":[{\"bname\":\"存储与服务器\",\"id\":\"1\",\"bkid\":\"102\"}]},"
				+ "{\"bname\":\"职场与生活\",\"abkObj\":[{\"bname\":\"灌水区\",\"id\":\"2\"}]}]");
		Activity plates = AppHost.launch(ClubPlateActivity.class, intent(ClubPlateActivity.class));
		ExpandableListView groups = (ExpandableListView) plates.findViewById(R.id.club_plate_listview);
		assertTrue(shows(plates, "技术交流"));
		// Expands every group the adapter reports, so all sub-boards kept are shown.
		for (int g = 0; g < groups.getExpandableListAdapter().getGroupCount(); g++) {
			groups.expandGroup(g);
		}
		assertTrue(shows(plates, "存储与服务器"));
		assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
	}

	private static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	private static InvitationContentActivity topic(String tid) {
		// fid is the first three characters of tid: "10201" gives "102".
		InvitationContentActivity topic = AppHost.launch(InvitationContentActivity.class, intent(InvitationContentActivity.class)
				.putExtra("tid", tid).putExtra("fid", tid.substring(0, 3)).putExtra("title", "帖子").putExtra("toptitle", "版块"));
		assertTrue(AppHost.settle(() -> page(topic) != null, 10000));
		return topic;
	}

	private static String page(InvitationContentActivity topic) {
		WebView web = (WebView) topic.findViewById(R.id.bbswebview);
		// The HTML of the last loadDataWithBaseURL call, or null before any load.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** Follows the page's first link whose address contains part, as a tap on it would. */
	private static void click(InvitationContentActivity topic, String part) {
		// Pattern.quote makes part literal, so "type=2" or "pid=" match verbatim; the first href
		// that contains it is taken.
		Matcher link = Pattern.compile("href=\"([^\"]*" + Pattern.quote(part) + "[^\"]*)\"").matcher(page(topic));
		assertTrue(link.find());
		WebView web = (WebView) topic.findViewById(R.id.bbswebview);
		// true means the app's client handled the link itself instead of letting the WebView load
		// it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
	}

	/** The send button without a user opened the login screen: log in there as the seeded user. */
	private static void logIn() throws Exception {
		Activity login = AppHost.follow(5000);
		assertTrue(login instanceof UserLoginActivity);
		AppHost.logIn(login.getWindow().getDecorView(), "tester", "123456");
		// The login screen finishes once the login succeeds.
		assertTrue(AppHost.settle(login::isFinishing, 10000));
	}

	private static void send(Activity screen, int field, String text) throws Exception {
		((EditText) screen.findViewById(field)).setText(text);
		// Both composer activities have a public submitEvent(View), and reflection calls it on
		// either.
		screen.getClass().getMethod("submitEvent", View.class).invoke(screen, (View) null);
	}

	private static void sent(Activity screen, String toast) {
		// The composer finishing marks a successful send; the toast then tells which send it was.
		assertTrue(AppHost.settle(screen::isFinishing, 10000));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static Uri picture(int w, int h) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "club.png");
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// A solid image whose width can be compared after the upload.
		bitmap.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** Whether the screen shows text, once it has loaded (waits a while for it). */
	private static boolean shows(Activity screen, String text) {
		return AppHost.settle(() -> AppHost.text(screen.getWindow().getDecorView()).contains(text), 5000);
	}

	/** Taps the row (or button) that shows text. */
	private static void tap(Activity screen, String text) {
		assertTrue(shows(screen, text));
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View row = found.get(0);
		// Walks up from the matched TextView to the first ancestor with a click listener, such as
		// its list row.
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
	}

	/** The topic rows the board list holds (below its headers). */
	private static int rows(Activity list) {
		ListView view = (ListView) list.findViewById(R.id.listView);
		// The adapter counts headers and footers too: 22 entries with one header and one footer
		// give 20 topic rows.
		return view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
	}

	private static String get(String url) throws Exception {
		// The whole response body, decoded as UTF-8.
		return new String(Utils.readInputStream(new URL(url).openStream()), "UTF-8");
	}
}
