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
import android.widget.EditText;
import android.widget.ListView;

import com.sellelia.doitandroid.activitys.AboutActivity;
import com.sellelia.doitandroid.activitys.FeedbackActivity;
import com.sellelia.doitandroid.activitys.MoreActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.activitys.SettingActivity;
import com.sellelia.doitandroid.activitys.UpdateActivity;
import com.sellelia.doitandroid.user.UserHomeActivity;
import com.sellelia.doitandroid.user.UserRegisterActivity;
import com.sellelia.doitandroid.utils.WelUrlManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

/** Issue 14: the older registration, "more" and settings screens, started by intent. */
@RunWith(RobolectricTestRunner.class)
public class OlderRegisterMoreTest {

	@Before
	public void setUp() {
		AppHost.server();
	}

	/** A mistyped e-mail is refused before sending; the corrected form reaches reg.jsp, which keeps the account; the same name again is refused by the server. */
	@Test
	public void registrationReachesTheServerAndAMistypedEmailIsRefused() {
		String name = "old" + (System.nanoTime() % 1000000);
		UserRegisterActivity reg = fill(name, "reg@example");
		reg.findViewById(R.id.do_register_button).performClick();
		assertEquals("请输入正确的email", ShadowToast.getTextOfLatestToast());
		assertFalse(StubServer.users().containsKey(name));

		((EditText) reg.findViewById(R.id.registeremail)).setText("reg@example.com");
		reg.findViewById(R.id.do_register_button).performClick();
		assertTrue(AppHost.settle(reg::isFinishing, 5000));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> kept = StubServer.users().get(name);
		assertEquals("reg@example.com", kept.get("email"));
		assertFalse("the password goes DES-encrypted", kept.get("password").isEmpty() || kept.get("password").equals("secret1"));

		UserRegisterActivity again = fill(name, "other@example.com");
		again.findViewById(R.id.do_register_button).performClick();
		assertTrue(AppHost.settle(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(again.isFinishing());
	}

	private UserRegisterActivity fill(String name, String email) {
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
		shadowOf(list).populateItems();
		assertEquals("设置\n帐号管理\n官方网站\n关于\n意见反馈\n", AppHost.text(list));
		Class<?>[] screens = {SettingActivity.class, UserHomeActivity.class, null, AboutActivity.class, FeedbackActivity.class};
		for (int i = 0; i < screens.length; i++) {
			list.performItemClick(list.getChildAt(i), i, i);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (screens[i] == null) {
				assertEquals(Intent.ACTION_VIEW, next.getAction());
				assertEquals("http://www.newsline.example", next.getDataString());
			} else {
				assertEquals(screens[i].getName(), next.getComponent().getClassName());
			}
		}
		more.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST + 1));
		assertTrue(more.isFinishing());
	}

	/** The two switches flip and persist in the default preferences; a new settings screen shows them; 检查更新 opens UpdateActivity. */
	@Test
	public void settingSwitchesPersist() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		SettingActivity setting = AppHost.launch(SettingActivity.class, new Intent());
		setting.findViewById(R.id.set_yes_no).performClick();
		assertTrue(prefs.getBoolean("allow_download_pic", false));
		assertFalse(prefs.getBoolean("allow_push", false));
		setting.findViewById(R.id.push_yes_no).performClick();
		assertTrue(prefs.getBoolean("allow_push", false));

		SettingActivity again = AppHost.launch(SettingActivity.class, new Intent());
		View pic = again.findViewById(R.id.set_yes_no);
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
		int seeded = StubServer.latestVersion();
		try {
			StubServer.setLatestVersion(2);
			Activity update = AppHost.launch(UpdateActivity.class, new Intent());
			View download = update.findViewById(R.id.update_download);
			assertTrue(AppHost.settle(download::isShown, 5000));
			assertTrue(AppHost.text(update.getWindow().getDecorView()).contains("发现新版本"));
			download.performClick();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(WelUrlManager.DOWNLOAD_URL, next.getDataString());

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
