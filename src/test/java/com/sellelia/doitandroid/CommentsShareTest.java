/*
 * Drives the article screen against the stub server: posting and paging comments in the comment
 * dialog, sharing through the share editor to either account, and the editor's own checks. Each
 * test opens an article through article(), which waits until the details page is loaded, then
 * clicks real views and waits on toasts or row counts with AppHost.settle. Login and binding live
 * in statics of GlobalValues and BaseActivity, so setUp, tearDown and the simulated restart reset
 * them through forgetBindings. Server failures are switched on by keys in StubServer.faults() and
 * removed in a finally block, so a failing assert never leaves the fault set for later requests.
 */
package com.sellelia.doitandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelia.bean.Constance;
import com.sellelia.bean.GlobalValues;
import com.sellelia.bean.NewsItemBean;
import com.sellelia.doitandroid.activitys.BaseActivity;
import com.sellelia.doitandroid.activitys.NewsDetailActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.activitys.ShareAcitivty;
import com.sellelia.doitandroid.activitys.WelComeActivity;
import com.sellelia.views.CommendDialog;
import com.tencent.weibo.oauthv2.OAuthV2;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Comments on an article, sharing it to Sina and QQ Weibo, and binding those accounts. */
@RunWith(RobolectricTestRunner.class)
public class CommentsShareTest {

	@Before
	public void setUp() {
		// Runs before any screen is launched, because every test here loads articles and comments
		// from the stub server.
		AppHost.server();
		// A new process: no binding and no user in memory (the statics outlive a test in Robolectric).
		forgetBindings();
		// An empty username is what commentNeedsLoginAndText relies on to get the not-logged-in
		// toast on its first click.
		GlobalValues.getInstance().username = "";
	}

	/** Later test classes of this JVM start with no user and no binding either. */
	@After
	public void tearDown() {
		forgetBindings();
		GlobalValues.getInstance().username = "";
	}

	/**
	 * Clears both the bound flags and BaseActivity's token and API handles. oAuthV2 gets a new
	 * OAuthV2 rather than null. bindShareRestart also calls this mid-test to stand for a process
	 * restart before the welcome screen restores the binding.
	 */
	private static void forgetBindings() {
		GlobalValues.getInstance().isBindSina = false;
		GlobalValues.getInstance().isBindQQ = false;
		BaseActivity.accessToken = null;
		BaseActivity.api = null;
		BaseActivity.tapi = null;
		BaseActivity.oAuthV2 = new OAuthV2();
	}

	/** The article screen of a seeded article, opened as a list row opens it, once its details are in. */
	private static NewsDetailActivity article(String id) {
		// The picture URL ends in the id plus ".png"; bindShareRestart faults the key "3002.png"
		// to make that download fail.
		NewsItemBean item = new NewsItemBean(id, "文章" + id, "http://file.newsportal.example/pic/" + id + ".png", "摘要", "2", "");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("newsItemBean", item);
		NewsDetailActivity screen = AppHost.launch(NewsDetailActivity.class, intent);
		// comment and share wait on the details: the page is loaded once they are in
		WebView page = (WebView) screen.findViewById(R.id.news_detail_WebView);
		// The asset page being the last loaded URL is the sign that the details arrived; if it
		// never is within 5 s, the assert fails here rather than later in a click.
		assertTrue(AppHost.settle(() -> "file:///android_asset/shownews.html".equals(shadowOf(page).getLastLoadedUrl()), 5000));
		return screen;
	}

	private static int rows(ListView list) {
		// Counts only data rows, because the adapter also counts the pull-down header and footer
		// views: an adapter count of 12 with one header and one footer gives 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void commentPostedOnArticleIsListedAfter() throws Exception {
		// Logged in before the click, since the comment button otherwise only shows the
		// not-logged-in toast.
		GlobalValues.getInstance().username = "评论者";
		NewsDetailActivity screen = article("2001");
		screen.findViewById(R.id.comment_Button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CommendDialog);
		ListView list = (ListView) dialog.findViewById(R.id.dialog_ListView);
		// The first page holds 10 comments.
		assertTrue(AppHost.settle(() -> rows(list) == 10, 5000));
		// more fails once (HTTP 500); the next more still loads page 2 (the seeded article has 12)
		View footer = (View) dialog.findViewById(R.id.pulldown_footer_text).getParent();
		// An empty value under this key makes the stub server fail that request.
		StubServer.faults().put("article.show.list.do", "");
		try {
			// Reset so the toast awaited below can only come from this click.
			ShadowToast.reset();
			footer.performClick();
			assertTrue(AppHost.settle(() -> "暂无更多评论".equals(ShadowToast.getTextOfLatestToast()), 5000));
		} finally {
			StubServer.faults().remove("article.show.list.do");
		}
		// With the fault gone, the same footer must still load: the failed request must not have
		// marked the list as having no more comments.
		footer.performClick();
		assertTrue(AppHost.settle(() -> rows(list) > 10, 5000));
		int before = rows(list);

		((EditText) dialog.findViewById(R.id.send_Commend_EditText)).setText("写得很清楚，收藏了");
		dialog.findViewById(R.id.send_Commend_Button).performClick();
		// Sending adds exactly one row to the open list, without a reload.
		assertTrue(AppHost.settle(() -> rows(list) == before + 1, 5000));
		dialog.dismiss();

		// opened again, the list comes from the server: the new comment is first
		screen.findViewById(R.id.comment_Button).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		ListView listAgain = (ListView) again.findViewById(R.id.dialog_ListView);
		// A new dialog starts again from page 1, so 10 rows.
		assertTrue(AppHost.settle(() -> rows(listAgain) == 10, 5000));
		String shown = AppHost.text(again.getWindow().getDecorView());
		// (?s) lets .* span lines. The text reads the title bar, the pull-down header, then the
		// first comment's user, a time made of digits, dashes, colons and spaces, and the text
		// just sent.
		assertTrue(shown, shown.matches("(?s)返回\n评论\n下拉刷新\n评论者\n[-0-9: ]+\n写得很清楚，收藏了\n.*"));
	}

	@Test
	public void sinaBindsSharesAndStaysBoundAfterRestart() throws Exception {
		bindShareRestart(0, "新浪微博");
	}

	@Test
	public void qqBindsSharesAndStaysBoundAfterRestart() throws Exception {
		bindShareRestart(1, "腾讯微博");
	}

	/** Share button, the list's item (unbound: binds first), the editor sends with the picture; then a restart and again. */
	private static void bindShareRestart(int item, String title) throws Exception {
		// Run 0 shares from a fresh process. Run 1 starts after forgetBindings and the welcome
		// screen, so it shares with whatever binding the welcome screen restored.
		for (int run = 0; run < 2; run++) {
			NewsDetailActivity screen = article("3002");
			screen.findViewById(R.id.share_Button).performClick();
			// Item 0 of the share list is the Sina entry and item 1 the QQ one, matching the
			// titles the two tests pass.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			Activity editor = AppHost.follow(2000);
			assertTrue(editor instanceof ShareAcitivty);
			String shown = AppHost.text(editor.getWindow().getDecorView());
			// The editor is prefilled with the title, three spaces and the article's mobile link.
			assertTrue(shown, shown.contains(title) && shown.contains("文章3002   http://m.newsportal.example/article/3002.html"));
			File picture = new File(Constance.DOIT_TEMP_PIC);
			// Deleted before sending, so a non-empty file afterwards can only come from this run's
			// download.
			picture.delete();
			editor.findViewById(R.id.send_Button).performClick();
			// Waits for any toast first and then compares it, so a wrong result fails with its
			// actual text instead of a timeout.
			assertTrue(AppHost.settle(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
			assertTrue(editor.isFinishing());
			// the article's picture was downloaded and sent along
			assertTrue(picture.length() > 0);
			ShadowToast.reset();
			// a restart: the process forgets, the welcome page restores from what the binding saved
			forgetBindings();
			Activity welcome = AppHost.launch(WelComeActivity.class, null);
			// The result is not asserted: this only gives the welcome screen up to 3 s to restore
			// the binding.
			AppHost.settle(() -> welcome.isFinishing(), 3000);
			// Drops what the welcome screen started, so the next AppHost.follow picks up the share
			// editor.
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			assertTrue(item == 0 ? GlobalValues.getInstance().isBindSina : GlobalValues.getInstance().isBindQQ);
		}
		// the picture can't be had this time: the share fails rather than send the last one
		StubServer.faults().put("3002.png", "");
		try {
			NewsDetailActivity screen = article("3002");
			screen.findViewById(R.id.share_Button).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			Activity editor = AppHost.follow(2000);
			editor.findViewById(R.id.send_Button).performClick();
			assertTrue(AppHost.settle(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
			assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
			// On failure the editor stays open.
			assertFalse(editor.isFinishing());
		} finally {
			StubServer.faults().clear();
		}
	}

	/** The article's details failed to load: share offers nothing to share. */
	@Test
	public void shareWaitsForTheDetails() throws Exception {
		// The same key that failed comment paging above also makes the details request fail here.
		StubServer.faults().put("article.show.list.do", "");
		try {
			NewsItemBean item = new NewsItemBean("3003", "文章3003", "", "摘要", "2", "");
			// Launched directly rather than through article(), which would wait for a page that
			// never loads.
			NewsDetailActivity screen = AppHost.launch(NewsDetailActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("newsItemBean", item));
			// The condition never holds, so this only lets up to 1000 ms pass for the failed
			// request to come back.
			AppHost.settle(() -> false, 1000);
			screen.findViewById(R.id.share_Button).performClick();
			// No alert dialog means the share choice list was never shown.
			assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			StubServer.faults().clear();
		}
	}

	@Test
	public void commentNeedsLoginAndText() throws Exception {
		// The username is still empty from setUp, so the first click must be refused.
		NewsDetailActivity screen = article("2002");
		screen.findViewById(R.id.comment_Button).performClick();
		assertEquals("当前暂未登录,请登录后进行操作", ShadowToast.getTextOfLatestToast());
		// The refusal opens no dialog at all.
		assertEquals(null, ShadowDialog.getLatestDialog());

		GlobalValues.getInstance().username = "评论者";
		screen.findViewById(R.id.comment_Button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.dialog_ListView);
		assertTrue(AppHost.settle(() -> rows(list) > 0, 5000));
		int before = rows(list);
		// The text field was never filled, so this send must be refused.
		dialog.findViewById(R.id.send_Commend_Button).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		// Half a second for a stray request to land; the row count must still be unchanged.
		AppHost.settle(() -> false, 500);
		assertEquals(before, rows(list));
	}

	/** The editor as the article screen opens it: 140-word counter, tap to clear, and its refusals. */
	@Test
	public void shareEditorCountsClearsAndRefuses() throws Exception {
		// isSinaWeibo picks the Sina account; shareContent prefills the text.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareAcitivty.class).putExtra("isSinaWeibo", true)
				.putExtra("shareContent", "新闻标题   http://m.newsportal.example/article/1.html");
		ShareAcitivty editor = AppHost.launch(ShareAcitivty.class, intent);
		TextView counter = (TextView) editor.findViewById(R.id.wordCount_TextView);
		EditText text = (EditText) editor.findViewById(R.id.share_EditText);
		// 113 is 140 minus 27. The text has 4 CJK characters and 45 ASCII ones, and 4 plus 45
		// halved and rounded up is 27.
		assertEquals("113 X", counter.getText().toString());
		// 141 CJK characters are one over the limit, giving -1 and a red counter.
		text.setText(new String(new char[141]).replace('\0', '字'));
		assertEquals("-1 X", counter.getText().toString());
		assertEquals(Color.RED, counter.getCurrentTextColor());
		editor.findViewById(R.id.send_Button).performClick();
		assertEquals("分享长度过长", ShadowToast.getTextOfLatestToast());

		// Tapping the counter asks whether to clear the text; the positive button confirms.
		counter.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.settle(() -> text.getText().length() == 0, 2000));
		// The empty field gives the full 140 back.
		assertEquals("140 X", counter.getText().toString());
		editor.findViewById(R.id.send_Button).performClick();
		assertEquals("分享不能为空", ShadowToast.getTextOfLatestToast());

		// not bound (no valid token): the SDK refuses and the editor stays
		text.setText("一句话");
		editor.findViewById(R.id.send_Button).performClick();
		assertTrue(AppHost.settle(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertFalse(editor.isFinishing());
	}
}
