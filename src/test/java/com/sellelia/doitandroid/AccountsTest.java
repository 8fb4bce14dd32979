/*
 * Drives the account flows end to end against StubServer. Each test starts the app through
 * AppHost, reaches the register and login forms through the side bar's header buttons, and checks
 * the toasts, the user stored on the server, the texts in the side bar and the form, and the saved
 * LOGINUSERNAME. The view lookups assume that the activity's content root holds the side-bar
 * container, with the side bar at index 0 and the content at index 1.
 */
package com.sellelia.doitandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelia.doitandroid.activitys.MainActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Register, log in (the side bar shows the user), log out, through MainActivity's side bar. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	private MainActivity main;

	@Before
	public void startApp() throws Exception {
		AppHost.server();
		main = AppHost.startApp();
	}

	/** The side bar (the FlipperLayout's first child) and the content view shown beside it. */
	private View side() {
		// The first child of android.R.id.content is taken to be the container, and index 0
		// matches FlipperLayout's child order for the side bar.
		return ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	private View content() {
		return ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
	}

	private static void type(View form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	private static String text(View form, int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	/** Opens the side bar (its menu button; nothing when it is open) and taps one of its header's buttons. */
	private View sideButton(int id) {
		// content() is read again after the clicks, because the side button swaps a new form into
		// child 1.
		content().findViewById(R.id.changeButton).performClick();
		side().findViewById(id).performClick();
		return content();
	}

	private View register(String name, String password, String confirm, String email) {
		View form = sideButton(R.id.register_Button);
		type(form, R.id.accountEditText, name);
		type(form, R.id.passwordEditText, password);
		type(form, R.id.confPasswordEditText, confirm);
		type(form, R.id.email_EditText, email);
		// Reset just before submitting, so the latest toast read afterwards belongs to this
		// submission only.
		ShadowToast.reset();
		form.findViewById(R.id.register_Button).performClick();
		return form;
	}

	private View login(String name, String password) {
		View form = sideButton(R.id.login_Button);
		AppHost.logIn(form, name, password);
		return form;
	}

	@Test
	public void newAccountRegistersLogsInShowsInTheSideBarAndLogsOut() throws Exception {
		// The last five digits of nanoTime make it unlikely that the name matches a user left on
		// the server by an earlier run.
		String name = "新用户" + System.nanoTime() % 100000;
		// every URL the app asks for (HttpURLConnection shows each to the cache)
		List<String> urls = Collections.synchronizedList(new ArrayList<String>());
		// A process-wide cache whose get only records the URI and returns null, so every request
		// still reaches the server; put stores nothing.
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				urls.add(uri.toString());
				return null;
			}

			@Override
			public CacheRequest put(URI uri, URLConnection connection) {
				return null;
			}
		});
		View form;
		try {
			register(name, "pw+/=9", "pw+/=9", "new@newsportal.example");
			// Registration answers asynchronously: the main looper runs until a toast appears or 5
			// s pass.
			AppHost.settle(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
			assertEquals("注册成功,请登陆", ShadowToast.getTextOfLatestToast());
			// The server kept the password unchanged, so the characters +, / and = survived the
			// request's encoding.
			assertEquals("pw+/=9", StubServer.users().get(name).get("password"));
			form = login(name, "pw+/=9");
		} finally {
			// Reset in finally, so a failing step cannot leave the recording cache in place for
			// later tests.
			ResponseCache.setDefault(null);
		}
		// the password goes in the request's body, not in its URL
		assertTrue(urls.toString(), urls.toString().contains("login_ios.jsp") && urls.toString().contains("reg_ios.jsp"));
		assertFalse(urls.toString(), urls.toString().contains("password="));

		// After login the form shows its logged-in panel with the name.
		assertEquals(name + ",欢迎您", text(form, R.id.userName_TextView));
		assertTrue(AppHost.text(side()).contains(name + " 欢迎您"));

		// Back to the form (a tap on the content strip closes the side bar), Exit: the form again,
		// and the side bar offers Login and Register only.
		View root = (View) side().getParent();
		// A down and an up 10 px from the right edge at y 100 land on the content strip, so
		// FlipperLayout closes the side bar on the up.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, root.getWidth() - 10, 100, 0));
		}
		form.findViewById(R.id.exit_1_Button).performClick();
		// The login panel being visible again shows that logging out returned the form to its
		// logged-out state.
		assertEquals(View.VISIBLE, form.findViewById(R.id.login_main_layout).getVisibility());
		form.findViewById(R.id.changeButton).performClick();
		assertFalse(AppHost.text(side()).contains("欢迎您"));
		// The saved name reads back as empty after logging out.
		assertEquals("", Utils.readStringData(main, "LOGINUSERNAME"));
	}

	@Test
	public void theNextStartRestoresTheUser() throws Exception {
		// The user is saved here; after restart the greeting can come only from what the app
		// stored.
		login("tester", "123456");
		main = AppHost.restart();
		content().findViewById(R.id.changeButton).performClick();
		assertTrue(AppHost.text(side()).contains("tester 欢迎您"));
	}

	@Test
	public void wrongPasswordAndTakenNameAreRefusedByTheServer() throws Exception {
		View form = login("tester", "wrong");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login keeps the user panel hidden and saves no name.
		assertEquals(View.GONE, form.findViewById(R.id.login_userinfo_layout).getVisibility());
		assertEquals("", Utils.readStringData(main, "LOGINUSERNAME"));

		// Registering a taken name must fail on the server and leave tester's stored password
		// unchanged.
		register("tester", "123", "123", "other@newsportal.example");
		AppHost.settle(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
		assertEquals("123456", StubServer.users().get("tester").get("password"));
	}

	@Test
	public void registrationFormErrorsStopBeforeSending() throws Exception {
		// Counted first, so the check at the end proves that neither invalid form reached the
		// server.
		int users = StubServer.users().size();
		View form = register("typo", "secret1", "secret2", "typo@newsportal.example");
		assertEquals("密码和确认密码不一致", ShadowToast.getTextOfLatestToast());
		register("typo", "secret1", "secret1", "not-an-email");
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		// The progress bar stays hidden because validation stops before any request starts.
		assertEquals(View.GONE, form.findViewById(R.id.register_progressBar).getVisibility());
		// A condition that is never true just runs the looper for 500 ms, giving any request that
		// did start time to arrive.
		AppHost.settle(() -> false, 500);
		assertEquals(users, StubServer.users().size());
	}
}
