/*
 * Drives the older account, "more", settings and update screens under Robolectric against the stub
 * server. Tests check toasts, started intents, default preferences and the server's user store.
 * Registration names get a System.nanoTime suffix, so accounts left on the server by earlier runs
 * do not collide with new ones. fill() prepares a complete form so tests vary only the name and
 * e-mail. Server faults and the latest version are changed inside try/finally, so later tests see
 * the seeded server.
 */
package com.sellelia.doitandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priromex.common.GlobalData;
import com.sellelia.doitandroid.activitys.AboutActivity;
import com.sellelia.doitandroid.activitys.FeedbackActivity;
import com.sellelia.doitandroid.activitys.MainActivity;
import com.sellelia.doitandroid.activitys.MoreActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.activitys.SettingActivity;
import com.sellelia.doitandroid.activitys.UpdateActivity;
import com.sellelia.doitandroid.user.UserHomeActivity;
import com.sellelia.doitandroid.user.UserLoginActivity;
import com.sellelia.doitandroid.user.UserRegisterActivity;
import com.sellelia.doitandroid.utils.WelUrlManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The older registration and login, "more" and settings screens, started by intent. */
@RunWith(RobolectricTestRunner.class)
public class OlderRegisterMoreTest {

	@Before
	public void setUp() {
		AppHost.server();
	}

	/**
	 * A mistyped e-mail is refused before sending; two accounts registered on the corrected form each log in on the
	 * older login and on the side bar's, where a wrong password is refused; the same name again is refused by the server.
	 */
	@Test
	public void registeredAccountsLogInAndAMistypedEmailIsRefused() throws Exception {
		MainActivity main = AppHost.startApp();
		ViewGroup flipper = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		// The suffix is the nanosecond clock modulo 1000000, at most six digits. The old1 and old2
		// prefixes keep the two names apart even if the suffixes match.
		String[] names = {"old1" + System.nanoTime() % 1000000, "old2" + System.nanoTime() % 1000000};
		for (String name : names) {
			// "reg@example" has no dot after the @, and it is refused before any request: the
			// server's user map gains nothing.
			UserRegisterActivity reg = fill(name, "reg@example");
			AppHost.tap(reg.findViewById(R.id.do_register_button));
			assertEquals("请输入正确的email", ShadowToast.getTextOfLatestToast());
			assertFalse(StubServer.users().containsKey(name));
			((EditText) reg.findViewById(R.id.registeremail)).setText("reg@example.com");
			AppHost.tap(reg.findViewById(R.id.do_register_button));
			// Registration finishes the screen once the server accepts, and the stored e-mail is
			// the corrected one.
			assertTrue(AppHost.settle(reg::isFinishing, 5000));
			assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
			assertEquals("reg@example.com", StubServer.users().get(name).get("email"));
		}
		for (String name : names) {
			// The side bar's login: it opens the side bar on success; a tap on the strip closes it, then 退出.
			AppHost.tap(flipper.getChildAt(1).findViewById(R.id.changeButton));
			AppHost.tap(flipper.getChildAt(0).findViewById(R.id.login_Button));
			View form = flipper.getChildAt(1);
			// fill() registered with secret1, so secret2 is the wrong password, and logIn returns
			// the message shown.
			assertEquals("用户名或密码错误", AppHost.logIn(form, name, "secret2"));
			AppHost.logIn(form, name, "secret1");
			assertEquals(name + ",欢迎您", ((TextView) form.findViewById(R.id.userName_TextView)).getText().toString());
			// changeButton closes the side bar again, and 退出 logs out so the next name starts from
			// the login form.
			AppHost.tap(form.findViewById(R.id.changeButton));
			AppHost.tap(form.findViewById(R.id.exit_1_Button));
		}
		for (String name : names) {
			// On the older login screen, a wrong password keeps the screen open; the right one
			// finishes it and sets GlobalData's username.
			UserLoginActivity login = AppHost.launch(UserLoginActivity.class, new Intent());
			assertEquals("用户名或密码错误", AppHost.logIn(login.getWindow().getDecorView(), name, "secret2"));
			assertFalse(login.isFinishing());
			AppHost.logIn(login.getWindow().getDecorView(), name, "secret1");
			assertTrue(login.isFinishing());
			assertEquals(name, GlobalData.getUsername());
		}

		// The server refuses a taken name even with a different e-mail, and the form stays open.
		UserRegisterActivity again = fill(names[0], "other@example.com");
		AppHost.tap(again.findViewById(R.id.do_register_button));
		assertTrue(AppHost.settle(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(again.isFinishing());
	}

	/** Nobody logged in (a new process after a logout): the account page shows the login form; logged in there, the user. */
	@Test
	public void accountPageShowsTheLoginFormWhenNobodyIsIn() throws Exception {
		// The username is cleared and AppHost.restart runs, so the account page starts with nobody
		// logged in.
		GlobalData.setUsername(null);
		AppHost.restart();
		View home = AppHost.launch(UserHomeActivity.class, new Intent()).getWindow().getDecorView();
		assertEquals(View.VISIBLE, home.findViewById(R.id.login_main_layout).getVisibility());
		assertFalse(AppHost.text(home).contains("欢迎您"));
		AppHost.logIn(home, "tester", "123456");
		// A new account page after the login shows the user, and the form is gone.
		View again = AppHost.launch(UserHomeActivity.class, new Intent()).getWindow().getDecorView();
		assertEquals(View.GONE, again.findViewById(R.id.login_main_layout).getVisibility());
		assertTrue(AppHost.text(again).contains("tester,欢迎您"));
	}

	/** A registration the server fails says so, and the form stays. */
	@Test
	public void failedRegistrationSaysSo() {
		// An empty body for reg.jsp makes the registration fail, and until the finally block
		// clears it, every registration in this test gets it.
		StubServer.faults().put("reg.jsp", "");
		try {
			UserRegisterActivity reg = fill("old3" + System.nanoTime() % 1000000, "reg@example.com");
			AppHost.tap(reg.findViewById(R.id.do_register_button));
			assertTrue(AppHost.settle(() -> "注册失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 5000));
			assertFalse(reg.isFinishing());
		} finally {
			StubServer.faults().clear();
		}
	}

	private UserRegisterActivity fill(String name, String email) {
		// Password and confirmation always match, so only the name and e-mail decide the outcome.
		UserRegisterActivity reg = AppHost.launch(UserRegisterActivity.class, new Intent());
		((EditText) reg.findViewById(R.id.registerusername)).setText(name);
		((EditText) reg.findViewById(R.id.registeremail)).setText(email);
		((EditText) reg.findViewById(R.id.registerpassword)).setText("secret1");
		((EditText) reg.findViewById(R.id.registerconfigpassword)).setText("secret1");
		return reg;
	}

	/** Each row of 更多 opens its screen (the official site in the browser); the menu's exit closes it. */
	@Test
	public void moreRowsOpenTheirScreens() {
		MoreActivity more = AppHost.launch(MoreActivity.class, new Intent());
		ListView list = more.findViewById(R.id.moreListView);
		// populateItems lays out the rows, so getChildAt can reach each one.
		shadowOf(list).populateItems();
		assertEquals("设置\n帐号管理\n官方网站\n关于\n意见反馈\n", AppHost.text(list));
		// null marks the website row, which starts a VIEW intent for a URL instead of a screen.
		Class<?>[] screens = {SettingActivity.class, UserHomeActivity.class, null, AboutActivity.class, FeedbackActivity.class};
		for (int i = 0; i < screens.length; i++) {
			list.performItemClick(list.getChildAt(i), i, i);
			// Each call removes the intent it returns, so every row is checked against its own
			// intent.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (screens[i] == null) {
				assertEquals(Intent.ACTION_VIEW, next.getAction());
				assertEquals("http://www.newsline.example", next.getDataString());
			} else {
				assertEquals(screens[i].getName(), next.getComponent().getClassName());
			}
		}
		// The item with id Menu.FIRST + 1 is the one that closes the screen.
		more.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST + 1));
		assertTrue(more.isFinishing());
	}

	/** The two switches flip and persist in the default preferences; a new settings screen shows them; 检查更新 opens UpdateActivity. */
	@Test
	public void settingSwitchesPersist() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		SettingActivity setting = AppHost.launch(SettingActivity.class, new Intent());
		// The first click turns picture downloads on and leaves push off. The push switch then
		// turns push on.
		setting.findViewById(R.id.set_yes_no).performClick();
		assertTrue(prefs.getBoolean("allow_download_pic", false));
		assertFalse(prefs.getBoolean("allow_push", false));
		setting.findViewById(R.id.push_yes_no).performClick();
		assertTrue(prefs.getBoolean("allow_push", false));

		SettingActivity again = AppHost.launch(SettingActivity.class, new Intent());
		View pic = again.findViewById(R.id.set_yes_no);
		// The new screen draws each switch from the saved value: yes_bg while true. A click turns
		// it false and shows no_bg, and push is untouched.
		assertEquals(R.drawable.yes_bg, shadowOf(pic.getBackground()).getCreatedFromResId());
		pic.performClick();
		assertFalse(prefs.getBoolean("allow_download_pic", true));
		assertEquals(R.drawable.no_bg, shadowOf(pic.getBackground()).getCreatedFromResId());
		assertTrue(prefs.getBoolean("allow_push", false));

		again.findViewById(R.id.check_update).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
	}

	/** A newer version on the server offers the download address; the same version says it is the latest. */
	@Test
	public void updateCheckFollowsTheServersVersion() {
		// The seeded version is saved and restored in finally.
		int seeded = StubServer.latestVersion();
		try {
			// Version 2 on the server counts as newer, so the download button appears and opens
			// DOWNLOAD_URL.
			StubServer.setLatestVersion(2);
			Activity update = AppHost.launch(UpdateActivity.class, new Intent());
			View download = update.findViewById(R.id.update_download);
			assertTrue(AppHost.settle(download::isShown, 5000));
			assertTrue(AppHost.text(update.getWindow().getDecorView()).contains("发现新版本"));
			download.performClick();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(WelUrlManager.DOWNLOAD_URL, next.getDataString());

			// Version 1 is reported as the latest: no intent is started and the download button
			// stays hidden.
			StubServer.setLatestVersion(1);
			Activity latest = AppHost.launch(UpdateActivity.class, new Intent());
			assertTrue(AppHost.settle(() -> AppHost.text(latest.getWindow().getDecorView()).contains("当前已是最新版本"), 5000));
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			assertFalse(latest.findViewById(R.id.update_download).isShown());
		} finally {
			StubServer.setLatestVersion(seeded);
		}
	}
}
