/*
 * Tests the settings screen, reached through the side bar of the main activity. Each test starts
 * the app through AppHost, clicks a switch or row, and usually restarts the app to check that the
 * choice was kept or took effect elsewhere: headline pictures, the push service, Weibo bindings
 * and the logged-in user. StubServer supplies the latest version number and records feedback. The
 * helpers find views by position: the content frame's first child holds the side bar at index 0
 * and the current pane at index 1, so they depend on that order.
 */
package com.sellelia.doitandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelia.adapter.MessageService;
import com.sellelia.bean.GlobalValues;
import com.sellelia.doitandroid.activitys.AboutActivity;
import com.sellelia.doitandroid.activitys.DoitApplication;
import com.sellelia.doitandroid.activitys.FeedbackActivity;
import com.sellelia.doitandroid.activitys.MainActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The settings screen's switches and rows, feedback, about and the update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private MainActivity main;
	private final int seedVersion = StubServer.latestVersion();

	@Before
	public void startApp() throws Exception {
		AppHost.server();
		main = AppHost.startApp();
	}

	@After
	public void restoreVersion() {
		// Runs after every test, failed ones too, so the version raised by the update test does
		// not carry into later tests through the static StubServer setting. seedVersion was read
		// when JUnit built this instance, before any test changed it.
		StubServer.setLatestVersion(seedVersion);
	}

	private View content() {
		// Looked up again on every call, because a side-bar click puts a new pane at index 1 and
		// the tests call this again afterwards to get it.
		return ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
	}

	private View side() {
		return ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	/** Opens the side bar and its Settings entry; returns the settings view. */
	private View settings() {
		// The order matters: changeButton opens the side bar, setting_Button then swaps the pane,
		// and only after that does content() return the settings view.
		content().findViewById(R.id.changeButton).performClick();
		side().findViewById(R.id.setting_Button).performClick();
		return content();
	}

	private void restart() throws Exception {
		main = AppHost.restart();
	}

	private int backgroundOf(View settings, int id) {
		// Drawables cannot be compared directly, so this compares the resource id that
		// Robolectric's shadow records for the background. That id shows which switch or bind
		// image the button is using.
		return shadowOf(settings.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** The headlines' first row picture after the list has loaded. */
	private int firstPictureVisibility() {
		AppHost.settle(() -> content().findViewById(R.id.item_ImageView) != null, 8000);
		// The result of settle is ignored here, so if the list never loads within 8 s this line
		// fails with a NullPointerException instead of an assertion.
		return content().findViewById(R.id.item_ImageView).getVisibility();
	}

	@Test
	public void picturesSwitchHoldsAcrossARestartInTheLists() throws Exception {
		View s = settings();
		// On a fresh app the pictures switch is off. Once turned on and the app restarted, the
		// first row shows its picture; turning it off again hides it. s is fetched again each time
		// because restart replaces the activity.
		assertEquals(R.drawable.switch_off, backgroundOf(s, R.id.isUploadImage_Button));
		s.findViewById(R.id.isUploadImage_Button).performClick();
		restart();
		assertEquals(View.VISIBLE, firstPictureVisibility());
		s = settings();
		assertEquals(R.drawable.swich_on, backgroundOf(s, R.id.isUploadImage_Button));
		s.findViewById(R.id.isUploadImage_Button).performClick();
		restart();
		assertEquals(View.GONE, firstPictureVisibility());
	}

	@Test
	public void pushOffStopsThePushNotificationsAfterARestart() throws Exception {
		View s = settings();
		assertEquals(R.drawable.swich_on, backgroundOf(s, R.id.isPush_Button));
		s.findViewById(R.id.isPush_Button).performClick();
		restart();
		assertFalse(DoitApplication.isPushData);
		Application app = RuntimeEnvironment.getApplication();
		Intent start;
		// Removes started services in order until MessageService's intent appears. When none are
		// left the shadow returns null, so a missing start fails with a NullPointerException
		// rather than looping forever.
		while (!(start = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(MessageService.class.getName())) {
		}
		// Robolectric does not run started services, so the test builds one from the captured
		// intent and calls create and startCommand (flags 0, startId 1) itself.
		Robolectric.buildService(MessageService.class, start).create().startCommand(0, 1);
		// Its first poll is due 10 s after it starts.
		AppHost.settle(() -> false, 12000);
		// No notification was posted during the first poll, because push was switched off and
		// isPushData is false after the restart.
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void weiboRowsBindAndUnbindAcrossARestart() throws Exception {
		View s = settings();
		s.findViewById(R.id.sinaBind_Button).performClick();
		s.findViewById(R.id.qqBind_Button).performClick();
		// A single click binds a row and changes its background to the cancel-bind selector. After
		// the restart both rows still show it, so the bindings were kept.
		assertEquals(R.drawable.weibo_cancer_bind_selector, backgroundOf(s, R.id.sinaBind_Button));
		restart();
		s = settings();
		assertEquals(R.drawable.weibo_cancer_bind_selector, backgroundOf(s, R.id.sinaBind_Button));
		assertEquals(R.drawable.weibo_cancer_bind_selector, backgroundOf(s, R.id.qqBind_Button));
		s.findViewById(R.id.sinaBind_Button).performClick();
		s.findViewById(R.id.qqBind_Button).performClick();
		// A second click unbinds, and the qq row goes back to the bind selector. After the next
		// restart the GlobalValues flags confirm that the unbinding was kept.
		assertEquals(R.drawable.weibo_bind_selector, backgroundOf(s, R.id.qqBind_Button));
		restart();
		assertFalse(GlobalValues.getInstance().isBindSina);
		assertFalse(GlobalValues.getInstance().isBindQQ);
	}

	@Test
	public void settingsShowTheUserAndExitLogsOut() throws Exception {
		content().findViewById(R.id.changeButton).performClick();
		side().findViewById(R.id.login_Button).performClick();
		View form = content();
		AppHost.logIn(form, "tester", "123456");
		assertEquals("tester", GlobalValues.getInstance().username);
		// The side bar from the login step is still reachable in the same activity, so Settings is
		// opened without pressing changeButton again.
		side().findViewById(R.id.setting_Button).performClick();
		View s = content();
		assertEquals("tester", ((TextView) s.findViewById(R.id.userName_TextView)).getText().toString());
		s.findViewById(R.id.exit_Button).performClick();
		assertEquals("成功退出登陆", ShadowToast.getTextOfLatestToast());
		// Logging out changes the name on the same view at once; after the restart the exit button
		// stays hidden, so the logged-out state was kept.
		assertEquals("游客", ((TextView) s.findViewById(R.id.userName_TextView)).getText().toString());
		restart();
		assertEquals(View.GONE, settings().findViewById(R.id.exit_Button).getVisibility());
	}

	@Test
	public void feedbackCountsClearsAndReachesTheServer() throws Exception {
		settings().findViewById(R.id.feedBack_Layout).performClick();
		Activity feedback = AppHost.follow(3000);
		assertTrue(feedback instanceof FeedbackActivity);
		EditText box = (EditText) feedback.findViewById(R.id.feedback_EditText);
		TextView count = (TextView) feedback.findViewById(R.id.wordCount_TextView);
		// StubServer's feedback list grows across tests, so the count is taken first and checked
		// relative to it.
		int sent = StubServer.feedback().size();
		feedback.findViewById(R.id.send_Button).performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());

		// new char[201] holds 201 '\0' characters, each replaced by one character, so the counter
		// shows 200 − 201 = −1.
		box.setText(new String(new char[201]).replace('\0', '长'));
		assertEquals("-1 X", count.getText().toString());
		feedback.findViewById(R.id.send_Button).performClick();
		assertEquals("反馈内容不能超过200字", ShadowToast.getTextOfLatestToast());

		box.setText("草稿");
		// A two-character draft leaves 200 − 2 = 198.
		assertEquals("198 X", count.getText().toString());
		count.performClick();
		// Clicking the counter opens a confirm dialog, and its positive button clears the box,
		// which brings the counter back to 200.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(() -> box.getText().length() == 0, 1000);
		assertEquals("200 X", count.getText().toString());

		// The nanoTime suffix makes the text unique, so the server entry checked below is the one
		// this test sent.
		String text = "列表刷新很快, 希望增加夜间模式 " + System.nanoTime();
		box.setText(text);
		feedback.findViewById(R.id.send_Button).performClick();
		// The box is emptied only after a successful send, so an empty box shows the request has
		// finished.
		AppHost.settle(() -> "".equals(box.getText().toString()), 5000);
		assertEquals("反馈成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals(sent + 1, StubServer.feedback().size());
		assertEquals(text, StubServer.feedback().get(sent).get("content"));
	}

	@Test
	public void updateCheckFollowsTheServersVersionAndOfficialSiteOpensTheBrowser() throws Exception {
		View s = settings();
		StubServer.setLatestVersion(Utils.getlocalVerCode(main));
		// The server version equals the local one, so an up-to-date toast is expected. The reset
		// clears earlier toasts so the settle waits for a new one.
		ShadowToast.reset();
		s.findViewById(R.id.checkUpdate_Layout).performClick();
		AppHost.settle(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast());

		StubServer.setLatestVersion(Utils.getlocalVerCode(main) + 1);
		s.findViewById(R.id.checkUpdate_Layout).performClick();
		// One version above the local one brings up an offer dialog. The progress bar is hidden
		// again once the check has finished.
		AppHost.settle(() -> s.findViewById(R.id.progress_ProgressBar).getVisibility() == View.GONE, 5000);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(offer);
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// peek leaves the intent in the queue, and the get below removes it, so the next get on
		// the last line returns the official-site intent.
		AppHost.settle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 1000);
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://file.vendor.example/3g/app.apk", download.getDataString());

		s.findViewById(R.id.officialwebsite_Layout).performClick();
		assertEquals("http://www.vendor.example", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void aboutShows() throws Exception {
		settings().findViewById(R.id.about_Layout).performClick();
		Activity about = AppHost.follow(3000);
		assertTrue(about instanceof AboutActivity);
		assertTrue(AppHost.text(about.getWindow().getDecorView()).contains("关于"));
	}
}
