/*
 * Runs the app from its launcher activity and follows each activity it starts, printing every
 * screen's text and taking a screenshot, with native graphics so the screenshots are real. On the
 * guide screen it jumps to the last page and presses the button with the start text, so the loop
 * reaches the main screen. The loop ends when AppHost.follow returns null after waiting 5 s for
 * another activity.
 */
package com.sellelia.doitandroid;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sellelia.doitandroid.activitys.WelComeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/**
 * The start example (README): Robolectric as the host starts the app at its launcher activity,
 * starts each activity the app asks for, and shows what is on the screen. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.server();
		Activity screen = AppHost.launch(WelComeActivity.class, null);
		show(screen, "start-1-welcome");
		// First run: the welcome page opens the guide; its last page's button opens the main screen.
		for (int step = 2; (screen = AppHost.follow(5000)) != null; step++) {
			// The condition is always false, so this simply lets 3 s of app time pass before the
			// screen is captured.
			AppHost.settle(() -> false, 3000);
			show(screen, "start-" + step + "-" + screen.getClass().getSimpleName());
			// The guide: swipe to its last page, as a user would, where its button opens the main screen.
			View pager = screen.findViewById(com.sellelia.doitandroid.activitys.R.id.guide_ViewPage);
			if (pager instanceof ViewPager) {
				((ViewPager) pager).setCurrentItem(((ViewPager) pager).getAdapter().getCount() - 1, false);
				AppHost.settle(() -> false, 500);
			}
			ArrayList<View> enter = new ArrayList<View>();
			screen.getWindow().getDecorView().findViewsWithText(enter, "开始体验", View.FIND_VIEWS_WITH_TEXT);
			if (!enter.isEmpty()) {
				enter.get(0).performClick();
			}
		}
	}

	private static void show(Activity screen, String name) throws Exception {
		System.out.println("== " + screen.getClass().getSimpleName() + " (" + AppHost.screenshot(screen, name) + ")");
		System.out.println(AppHost.text(screen.getWindow().getDecorView()));
	}
}
