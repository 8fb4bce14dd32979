/*
 * Exercises the forum screens with native graphics against the stub server: board lists from the
 * side bar, topic pages read through the WebView's JavaScript bridge, new topics and replies with
 * pictures, and recovery after failed loads. Static helpers open the main screen, expand every
 * board group, pick a sub-board and then a topic, waiting for data each time; FavouritesTest
 * reuses them. Topic text is read by calling, through reflection, the bridge object registered as
 * "news", the same methods the page's script calls. Faults set through StubServer.faults() are
 * removed in finally blocks, so they reach no later request or test.
 */
package com.sellelia.doitandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.sellelia.bean.GlobalValues;
import com.sellelia.bean.Invitation;
import com.sellelia.doitandroid.activitys.InvitationDetailActivity;
import com.sellelia.doitandroid.activitys.InvitationListActivity;
import com.sellelia.doitandroid.activitys.MainActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.activitys.ShareAcitivty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** The forum from the side bar's 社区 entry, against the local server's boards and topics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumTest {

	@Before
	public void setUp() {
		AppHost.server();
		// A null username stands for being logged out in these tests.
		GlobalValues.getInstance().username = null;
	}

	/** 社区 lists the boards; a sub-board shows its header and 20 topics, and the footer loads the other 6. */
	@Test
	public void boardListsItsTopicsAndPagesOn() throws Exception {
		// The board header shows the moderators and the board's description.
		InvitationListActivity board = openBoard("云计算与虚拟化");
		String shown = AppHost.text(board.getWindow().getDecorView());
		assertTrue(shown, shown.contains("版主: 云中漫步,admin") && shown.contains("私有云、公有云、虚拟化与容器技术讨论"));
		ListView list = board.findViewById(R.id.listView);
		// The first page holds 20 topics; the footer is the adapter's last position.
		assertEquals(20, topics(list));
		// Builds the footer's view and clicks it: 20 plus the other 6 gives 26.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		assertTrue(AppHost.settle(() -> topics(list) == 26, 5000));
	}

	/** A board one of whose sub-boards lacks its id is left out; the board before it lists and opens its sub-board. */
	@Test
	public void boardWithAnUnreadableSubBoardIsLeftOut() throws Exception {
		// Here the fault value is a JSON body that replaces the board list. The second group's
		// sub-board has a bkid but no id, so that whole group must be dropped.
		StubServer.faults().put("bbs.bkname.list.do", "[{\"bname\":\"云计算\",\"abkObj\":[{\"bname\":\"云计算与虚拟化\",\"id\":\"1\",\"bkid\":\"101\"}]},"
				+ "{\"bname\":\"存储\",\"abkObj\":[{\"bname\":\"存储与服务器\",\"bkid\":\"102\"}]}]");
		try {
			MainActivity main = AppHost.launch(MainActivity.class, null);
			side(main, "社区");
			ExpandableListView boards = main.findViewById(R.id.club_plate_listview);
			assertTrue(AppHost.settle(() -> boards.getExpandableListAdapter().getGroupCount() > 0, 5000));
			assertEquals(1, boards.getExpandableListAdapter().getGroupCount());
			// Tapping the one group expands it to show its sub-board.
			AppHost.tap(boards.getChildAt(0));
			assertTrue(AppHost.text(boards).contains("云计算与虚拟化"));
		} finally {
			// Only this key is removed, leaving any other fault as it was.
			StubServer.faults().remove("bbs.bkname.list.do");
		}
	}

	/** A board the server no longer knows: the header's failure says "network busy" (it was set on one field and read on another). */
	@Test
	public void unknownBoardSaysNetworkBusy() {
		// bkid 999 is a board the server has no entry for.
		AppHost.launch(InvitationListActivity.class, new Intent().putExtra("bkid", "999").putExtra("title", "旧版块"));
		assertTrue(AppHost.settle(() -> "网络正忙,请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	/** A topic shows its first ten floors through the page's bridge, the rest on "more"; share hands the thread link on. */
	@Test
	public void topicShowsItsPages() throws Exception {
		Activity topic = openTopic(openBoard("云计算与虚拟化"), "求助：虚拟机迁移后网络不通");
		String first = page(topic, "file:///android_asset/shownews.html");
		// The first page shows floors 1 to 10 only.
		assertTrue(first, first.contains("如题，环境是三台宿主机") && first.contains("10楼") && !first.contains("11楼"));
		// getMore fetches the next floors; the page then reloads through javascript:show().
		call(topic, "getMore");
		assertTrue(page(topic, "javascript:show()").contains("15楼"));

		// Marked as bound, so the share choice opens the editor directly.
		GlobalValues.getInstance().isBindSina = true;
		topic.findViewById(R.id.share_Button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShareAcitivty.class.getName(), share.getComponent().getClassName());
		// The shared text carries the topic's thread link.
		assertTrue(share.getStringExtra("shareContent").contains("thread-10101-1-1.html"));
	}

	/** Logged in, a new topic without a title is refused; with one and a photo it heads its board after a pull-down, picture and all. */
	@Test
	public void newTopicWithPictureHeadsItsBoard() throws Exception {
		GlobalValues.getInstance().username = "发帖人";
		InvitationListActivity board = openBoard("存储与服务器");
		// The right button on the board opens the compose screen.
		board.findViewById(R.id.right_button).performClick();
		Activity send = AppHost.follow(3000);
		((EditText) send.findViewById(R.id.content_EditText)).setText("机房新到一批服务器，附图。");
		// A body without a title is refused before any request.
		send.findViewById(R.id.right_button).performClick();
		assertEquals("帖子标题不能为空", ShadowToast.getTextOfLatestToast());

		send.findViewById(R.id.camera_Button).performClick();
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// A camera answers with a bitmap in the "data" extra; the preview must then show.
		answer(send, new Intent().putExtra("data", photo));
		assertTrue(send.findViewById(R.id.send_ImageView).isShown());
		((EditText) send.findViewById(R.id.title_EditText)).setText("新服务器上架");
		send.findViewById(R.id.right_button).performClick();
		// A successful send finishes the compose screen.
		assertTrue(AppHost.settle(send::isFinishing, 5000));
		assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());

		ListView list = board.findViewById(R.id.listView);
		// The pull-down refresh must bring the new topic to the first row.
		pullDown(list);
		assertTrue(AppHost.settle(() -> topics(list) > 0 && "新服务器上架".equals(topic(list, 0)), 5000));
		View row = shadowOf(list).findItemContainingText("新服务器上架");
		assertNull("the recycled row keeps no 精 icon", ((ImageView) row.findViewById(R.id.tip_type)).getDrawable());
		String page = page(openTopic(board, "新服务器上架"), "file:///android_asset/shownews.html");
		// Takes the first image src in the topic's page.
		Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(page);
		assertTrue(page, page.contains("发帖人") && page.contains("机房新到一批服务器") && img.find());
		// The picture must be served back from that URL; its first byte is checked.
		try (InputStream in = new URL(img.group(1)).openStream()) {
			assertEquals(0xff, in.read());
		}
	}

	/** Reply needs a login; a reply whose gallery picture is dropped again by a tap shows as the topic's next floor, without a picture. */
	@Test
	public void replyAppearsInTheTopicsPages() throws Exception {
		InvitationListActivity board = openBoard("灌水区");
		Activity topic = openTopic(board, "大家的机房PUE都做到多少了");
		topic.findViewById(R.id.comment_Button).performClick();
		assertEquals("当前暂未登录,请登录后进行操作", ShadowToast.getTextOfLatestToast());

		GlobalValues.getInstance().username = "回帖人";
		topic.findViewById(R.id.comment_Button).performClick();
		Activity reply = AppHost.follow(3000);
		// The reply screen hides the title field that a new topic needs.
		assertFalse(reply.findViewById(R.id.title_EditText).isShown());
		reply.findViewById(R.id.image_Button).performClick();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Registers bytes for the picked content URI, so the screen can open it through its
		// content resolver.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
		answer(reply, new Intent().setData(picked));
		View preview = reply.findViewById(R.id.send_ImageView);
		assertTrue(preview.isShown());
		// A tap on the preview drops the picture again.
		preview.performClick();
		assertFalse(preview.isShown());
		((EditText) reply.findViewById(R.id.content_EditText)).setText("我们这边大约1.4。");
		reply.findViewById(R.id.right_button).performClick();
		assertTrue(AppHost.settle(reply::isFinishing, 5000));

		String page = page(openTopic(board, "大家的机房PUE都做到多少了"), "file:///android_asset/shownews.html");
		// The last post block is the newest floor.
		String last = page.substring(page.lastIndexOf("<div class=\"post\">"));
		assertTrue(page, last.contains("回帖人") && last.contains("我们这边大约1.4。") && !last.contains("<img"));
	}

	/** A tap on the board's header row opens nothing; a failed "more" of topics or of floors is asked again on the next. */
	@Test
	public void headerTapAndFailedMore() throws Exception {
		InvitationListActivity board = openBoard("云计算与虚拟化");
		// The header row is tapped; no activity may start.
		AppHost.tap(board.findViewById(R.id.plate_moderator));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		ListView list = board.findViewById(R.id.listView);
		// The footer view is built once here and clicked both while faulted and after.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		Activity topic = openTopic(board, "求助：虚拟机迁移后网络不通");
		// Waits for the topic page to load before the faults go in.
		page(topic, "file:///android_asset/shownews.html");
		try {
			StubServer.faults().put("bbs.topic.list.do", "");
			footer.performClick();
			// A failed page hides the footer's loading indicator again.
			assertTrue(AppHost.settle(() -> footer.findViewById(R.id.pulldown_footer_loading).getVisibility() == View.GONE, 5000));
			StubServer.faults().put("bbs.topic.detail.do", "");
			call(topic, "getMore");
			assertTrue(AppHost.settle(() -> "网络正忙,请稍候再试".equals(ShadowToast.getTextOfLatestToast()), 5000));
		} finally {
			StubServer.faults().clear();
		}
		// With faults cleared, the same footer and getMore must still load what failed.
		footer.performClick();
		assertTrue(AppHost.settle(() -> topics(list) == 26, 5000));
		call(topic, "getMore");
		assertTrue(page(topic, "javascript:show()").contains("15楼"));
	}

	/** Main screen → side bar 社区 → the boards opened → the named sub-board, with its topics loaded. */
	static InvitationListActivity openBoard(String name) throws Exception {
		// Launches a new main screen each time it is called.
		return openBoard(AppHost.launch(MainActivity.class, null), name);
	}

	static InvitationListActivity openBoard(MainActivity main, String name) throws Exception {
		side(main, "社区");
		ExpandableListView boards = main.findViewById(R.id.club_plate_listview);
		assertTrue(AppHost.settle(() -> boards.getExpandableListAdapter().getGroupCount() > 0, 5000));
		// Every group is expanded so the sub-board rows exist for the text search.
		for (int g = 0; g < boards.getExpandableListAdapter().getGroupCount(); g++) {
			boards.expandGroup(g);
		}
		shadowOf(boards).clickFirstItemContainingText(name);
		InvitationListActivity board = (InvitationListActivity) AppHost.follow(3000);
		// Waits until the board's first topics are in, so callers can read or open them at once.
		assertTrue(AppHost.settle(() -> topics(board.findViewById(R.id.listView)) > 0, 5000));
		return board;
	}

	/** Taps the side bar's row of that name. */
	static void side(MainActivity main, String row) {
		shadowOf((ListView) main.findViewById(R.id.sidebar_ListView)).clickFirstItemContainingText(row);
	}

	/** Taps the topic's row. */
	static Activity openTopic(InvitationListActivity board, String subject) throws Exception {
		ListView list = board.findViewById(R.id.listView);
		// Walks every adapter position; header and footer items are not Invitation and are
		// skipped.
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			Object item = list.getAdapter().getItem(p);
			if (item instanceof Invitation && ((Invitation) item).getSubejct().equals(subject)) {
				// Clicks the matching row with its position as both position and id.
				list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
				break;
			}
		}
		return AppHost.follow(3000);
	}

	/** What the page shows once the app has loaded url: the bridge's content, as shownews.html's show() reads it. */
	static String page(Activity topic, String url) throws Exception {
		WebView web = topic.findViewById(R.id.news_detail_WebView);
		// Waits until the given URL was the last one loaded, so the bridge holds that page's
		// content.
		assertTrue(AppHost.settle(() -> url.equals(shadowOf(web).getLastLoadedUrl()), 5000));
		return (String) call(topic, "getContent");
	}

	static Object call(Activity topic, String method) throws Exception {
		Object news = shadowOf((WebView) topic.findViewById(R.id.news_detail_WebView)).getJavascriptInterface("news");
		// setAccessible lets invoke work even if the bridge's class itself is not public.
		Method m = news.getClass().getMethod(method);
		m.setAccessible(true);
		return m.invoke(news);
	}

	static int topics(ListView list) {
		// The wrapped adapter counts topics only, without the header and footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	static String topic(ListView list, int i) {
		return ((Invitation) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i)).getSubejct();
	}

	/** The camera or gallery the screen started answers with data. */
	static void answer(Activity screen, Intent data) {
		// Takes the request the screen started and delivers the result to it as RESULT_OK.
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, data);
	}

	/** A finger drags the list's top down by 400 pixels and lets go. */
	static void pullDown(ListView list) {
		// Starts from the top, since the pull-down only acts there.
		list.setSelection(0);
		long t = android.os.SystemClock.uptimeMillis();
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Eight moves from y 60 to 410 in steps of 50, after the press at y 10: a 400-pixel drag.
		for (int y = 60; y <= 410; y += 50) {
			list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, 410, 0));
	}

	static byte[] png() {
		// A 30×20 blue bitmap, compressed to real PNG bytes.
		Bitmap b = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
