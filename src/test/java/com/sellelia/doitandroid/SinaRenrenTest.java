/*
 * Tests Sina Weibo binding and Renren authorization under a runner that loads org.apache.http from
 * httpclient. The Sina tests launch SinaActivity and wait for its WebView to load the authorize
 * URL with a request token. They then sign in to that page over HTTPS with fetch and pass the
 * resulting HTML to the activity through its JavaScript bridge, as the page's script would, before
 * checking the toast and the stored tokens. The Renren test calls the WebViewClient directly with
 * a success redirect and an error redirect, then reads the SharedPreferences the screen writes.
 * webView and pageHtml reach the WebView and its "Methods" bridge, the latter by reflection.
 */
package com.sellelia.doitandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obrovio.doitandroid.renren.Renren_Authorize_Activity;
import com.priromex.common.ConfigData;
import com.priromex.sina.blog.GlobalBlogData;
import com.sellelia.doitandroid.activitys.SinaActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowToast;

/** Sina binding over OAuth 1.0 against the TLS stand-in, and Renren's success redirect. */
@RunWith(SinaRenrenTest.Runner.class)
public class SinaRenrenTest {
	/**
	 * android-all holds a few old org.apache.http classes (its SSLSocketFactory lacks the
	 * SchemeSocketFactory of httpclient 4.5), so https through DefaultHttpClient breaks in the
	 * sandbox; the app's https calls take the whole package from httpclient instead.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> test) throws InitializationError {
			super(test);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Keeps the default Robolectric configuration and only leaves classes under the
			// "org.apache.http." prefix to the normal class loader, so the app resolves them from
			// the httpclient jar.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
		}
	}

	/**
	 * The tests expect the WebView's URL to start with this plus "?oauth_token=", and they post
	 * the sign-in form to it.
	 */
	static final String AUTHORIZE = "https://api.t.sina.com.cn/oauth/authorize";

	@Before
	public void setUp() {
		AppHost.server();
	}

	/** Request token, sign-in on the authorize page, the PIN read from the page binds and is stored. */
	@Test
	public void sinaBindsWithPinFromAuthorizePage() throws Exception {
		SinaActivity screen = AppHost.launch(SinaActivity.class, new Intent(RuntimeEnvironment.getApplication(), SinaActivity.class));
		WebView web = webView(screen.getWindow().getDecorView());
		// The long wait covers fetching the request token over HTTPS before the authorize URL is
		// loaded.
		assertTrue(AppHost.settle(() -> shadowOf(web).getLastLoadedUrl() != null, 30000));
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(AUTHORIZE + "?oauth_token="));
		// Before sign-in the authorize page shows a password form. Posting the token and
		// credentials returns a page that contains the PIN.
		assertTrue(fetch(url, null).contains("name=\"passwd\""));
		// Everything after the first '=' is taken as the token, so this assumes oauth_token is the
		// URL's only parameter.
		String page = fetch(AUTHORIZE, "oauth_token=" + url.substring(url.indexOf('=') + 1) + "&userId=tester&passwd=secret");
		assertTrue(page, page.contains("授权码"));
		// Robolectric's WebView loads no pages, so the finished-page callback is called by hand.
		// The client answers by loading a javascript: URL that calls the bridge's getHTML.
		shadowOf(web).getWebViewClient().onPageFinished(web, AUTHORIZE);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.Methods.getHTML("));
		// Supplies the HTML that script would have returned. The activity reads the PIN from it
		// and exchanges it for an access token before finishing.
		pageHtml(web, page);
		assertTrue(AppHost.settle(screen::isFinishing, 30000));
		assertEquals("绑定新浪微博成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(ConfigData.getInstance().getConfig("accesstoken_token"));
		assertNotNull(ConfigData.getInstance().getConfig("accesstoken_tokensecret"));
		assertTrue(GlobalBlogData.getInstance().hasBindBlog());
	}

	/** A PIN the stand-in did not issue for this token (no sign-in) does not bind. */
	@Test
	public void sinaWrongPinFails() throws Exception {
		// The flag is cleared first so that the final assertFalse reflects this run only.
		GlobalBlogData.getInstance().setHasBindBlog(false);
		SinaActivity screen = AppHost.launch(SinaActivity.class, new Intent(RuntimeEnvironment.getApplication(), SinaActivity.class));
		WebView web = webView(screen.getWindow().getDecorView());
		assertTrue(AppHost.settle(() -> shadowOf(web).getLastLoadedUrl() != null, 30000));
		// A PIN made up for a token that was never signed in, so the exchange is expected to fail.
		pageHtml(web, "<p>授权码：123456</p>");
		assertTrue(AppHost.settle(screen::isFinishing, 30000));
		assertEquals("绑定新浪微博失败", ShadowToast.getTextOfLatestToast());
		assertFalse(GlobalBlogData.getInstance().hasBindBlog());
	}

	/**
	 * Opened by intent, Renren's screen loads the authorize URL; its success redirect stores the access token from
	 * the fragment and closes the screen; an error redirect on a new screen stores nothing and says no success.
	 */
	@Test
	public void renrenLoadsAuthorizeUrlAndStoresOnlyASuccessToken() throws Exception {
		Renren_Authorize_Activity screen = AppHost.launch(Renren_Authorize_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), Renren_Authorize_Activity.class));
		WebView web = webView(screen.getWindow().getDecorView());
		// The URL is parsed so that base and query parameters are checked one by one, whatever
		// their order.
		Uri auth = Uri.parse(shadowOf(web).getLastLoadedUrl());
		assertEquals("https://graph.renren.com/oauth/authorize", auth.getScheme() + "://" + auth.getAuthority() + auth.getPath());
		assertEquals("token", auth.getQueryParameter("response_type"));
		assertEquals("http://graph.renren.com/oauth/login_success.html", auth.getQueryParameter("redirect_uri"));
		assertEquals("publish_feed create_album photo_upload read_user_album status_update", auth.getQueryParameter("scope"));
		assertNotNull(auth.getQueryParameter("client_id"));
		// The fragment's %7C arrives in storage as '|': "195789%7C6.abc.2592000" is kept as
		// "195789|6.abc.2592000", so the value is URL-decoded before it is saved.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://graph.renren.com/oauth/login_success.html#access_token=195789%7C6.abc.2592000&expires_in=2592000");
		SharedPreferences kept = screen.getSharedPreferences("renren_connect_config", Context.MODE_PRIVATE);
		assertEquals("195789|6.abc.2592000", kept.getString("renren_connect_session_key", null));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		// Clears the first screen's toast so the null check below sees only what the error
		// redirect does.
		ShadowToast.reset();
		Renren_Authorize_Activity again = AppHost.launch(Renren_Authorize_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), Renren_Authorize_Activity.class));
		WebView againWeb = webView(again.getWindow().getDecorView());
		shadowOf(againWeb).getWebViewClient().shouldOverrideUrlLoading(againWeb,
				"http://graph.renren.com/oauth/login_success.html?error=login_denied&error_description=denied");
		// The key still holds the first token, so an error redirect neither overwrites nor clears
		// it, and the screen stays open.
		assertEquals("195789|6.abc.2592000", kept.getString("renren_connect_session_key", null));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}

	/** What the page's script hands back: the document's HTML, to the bridge "Methods". */
	static void pageHtml(WebView w, String html) throws Exception {
		Object js = shadowOf(w).getJavascriptInterface("Methods");
		// The bridge's class is reached by reflection; setAccessible lets invoke call getHTML even
		// if that class is not public.
		Method m = js.getClass().getMethod("getHTML", String.class);
		m.setAccessible(true);
		m.invoke(js, "<head>" + html + "</head>");
	}

	static String fetch(String url, String form) throws Exception {
		// The cast only holds for https URLs. A non-null form makes this a POST with a UTF-8 body,
		// and an error status throws from getInputStream.
		HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Depth-first search in child order that returns the first WebView found, or null when the
	 * tree has none.
	 */
	static WebView webView(View v) {
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = webView(((ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		}
		return null;
	}
}
