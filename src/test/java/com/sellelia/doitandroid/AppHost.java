/*
 * Runs the app's Android side for the tests: it starts the stub server, launches activities and
 * follows the intents the app fires, runs the main looper until a condition holds, and sends taps
 * through a window's root with frames drawn after them. startApp walks from WelComeActivity
 * through the guide to MainActivity. restart first clears the GlobalValues instance and reruns the
 * application's onCreate. Tests wait on asynchronous work mostly through settle.
 */
package com.sellelia.doitandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelia.bean.GlobalValues;
import com.sellelia.doitandroid.activitys.DoitApplication;
import com.sellelia.doitandroid.activitys.MainActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.activitys.WelComeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What Android does for the app here: the server is up, activities start as the app asks, the main looper runs. */
public final class AppHost {
	private AppHost() {
	}

	public static void server() {
		StubServer.start();
	}

	/** Runs the main looper until the condition holds (background threads post back to it). */
	public static boolean settle(BooleanSupplier done, long timeoutMs) {
		// A wall-clock deadline. The condition is checked at least once even with timeout 0, and a
		// condition that is never true runs the looper for the whole timeout, which the tests use
		// as a plain wait.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Runs the main looper's pending tasks, so results posted by background threads are
			// delivered before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// A 50 ms pause between rounds lets background threads progress without a busy
				// spin.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * A finger's tap on the view: down and up at its centre, sent to its window's root; then 400 ms of the main
	 * looper and of frames drawn (Robolectric's window has no surface to draw, and scrolling animates in draw).
	 */
	public static void tap(View v) {
		tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/** The same at a point of the view (x, y in its own coordinates); one Robolectric leaves unmeasured (a WebView) takes them itself. */
	public static void tap(View v, float x, float y) {
		// A view with no width has not been laid out, so it receives the events itself in its own
		// coordinates.
		View root = v.getWidth() > 0 ? v.getRootView() : v;
		int[] at = new int[2];
		if (root != v) {
			// The view's offset in its window, added to x and y because the root receives the
			// event.
			v.getLocationInWindow(at);
		}
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// Both events share one down time, as the down and up of a single tap do.
			root.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + x, at[1] + y, 0));
		}
		// At least 1x1, because createBitmap rejects zero sizes.
		Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 25; i++) {
			// Each of the 25 rounds advances the clock 16 ms and draws once, so FlipperLayout's
			// 300 ms slide finishes inside the window.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(frame);
		}
	}

	/** Types into the login form and taps 登录; the toast it leaves, if any. */
	public static String logIn(View form, String name, String password) {
		((EditText) form.findViewById(R.id.accountEditText)).setText(name);
		((EditText) form.findViewById(R.id.passwordEditText)).setText(password);
		// Reset so a toast left from earlier cannot be returned.
		ShadowToast.reset();
		tap(form.findViewById(R.id.login_1_Button));
		// The progress bar going hidden marks the answer's arrival; if it never does, the toast
		// returned may be null.
		settle(() -> form.findViewById(R.id.login_progressBar).getVisibility() == View.GONE, 5000);
		return ShadowToast.getTextOfLatestToast();
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the next activity the app asked for, as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity follow(long timeoutMs) throws ClassNotFoundException {
		// peek leaves the intent queued, so getNextStartedActivity below takes exactly that one.
		settle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, timeoutMs);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Null when the app asked for no activity within the timeout.
		if (next == null) {
			return null;
		}
		// The activity class is loaded from the intent's component, and the intent itself is
		// passed on with its extras.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return launch(type, next);
	}

	/** Starts the app at its launcher activity and follows it (through the first-run guide) to MainActivity. */
	public static MainActivity startApp() throws ClassNotFoundException {
		Activity screen = launch(WelComeActivity.class, null);
		// Every screen before MainActivity is taken to be the first-run guide.
		while (!((screen = follow(5000)) instanceof MainActivity)) {
			// The first-run guide: swipe to its last page and tap its button.
			ViewPager pages = (ViewPager) screen.findViewById(R.id.guide_ViewPage);
			// Jumps to the last page without animation.
			pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
			settle(() -> false, 100);
			ArrayList<View> start = new ArrayList<View>();
			// The start button is found by its shown text, and the first match is clicked.
			screen.getWindow().getDecorView().findViewsWithText(start, "开始体验", View.FIND_VIEWS_WITH_TEXT);
			start.get(0).performClick();
		}
		// A 500 ms wait lets the tasks MainActivity posts at startup run.
		settle(() -> false, 500);
		return (MainActivity) screen;
	}

	/** As a new process: the app's shared state from scratch, the application's onCreate, then the launcher start. */
	public static MainActivity restart() throws Exception {
		// The private static field is cleared by reflection, so no GlobalValues instance from the
		// earlier start remains.
		Field instance = GlobalValues.class.getDeclaredField("globalValues");
		instance.setAccessible(true);
		instance.set(null, null);
		DoitApplication.isPushData = true;
		RuntimeEnvironment.getApplication().onCreate();
		return startApp();
	}

	/** The text of every shown TextView (buttons included), one per line. */
	public static String text(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// isShown is false when this view or any ancestor is hidden, so whole hidden subtrees are
		// skipped.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are left out, so the output has no blank lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Relative to the working directory, and an existing file is overwritten; FileOutputStream
		// throws if the target directory does not exist.
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
