package com.sellelia.doitandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sellelia.bean.NewsItemBean;
import com.sellelia.doitandroid.activitys.InvitationDetailActivity;
import com.sellelia.doitandroid.activitys.MainActivity;
import com.sellelia.doitandroid.activitys.NewsDetailActivity;
import com.sellelia.doitandroid.activitys.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The side bar's 收藏 lists what was favourited on the article and topic screens. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	private MainActivity main;

	@Before
	public void setUp() {
		AppHost.server();
		main = AppHost.launch(MainActivity.class, null);
	}

	/** Two headlines and a topic favourited on their screens: 新闻 lists the articles, 帖子 the topic, and each row opens its screen. */
	@Test
	public void favouritesAreListedUnderTheirButtonsAndOpen() throws Exception {
		// The headline list is in the content view, not in the side bar's own layout.
		ListView headlines = content().findViewById(R.id.sidebar_ListView);
		// More than 5 rows ensures positions 2 and 3 exist.
		assertTrue(AppHost.settle(() -> headlines.getAdapter().getCount() > 5, 5000));
		String[] titles = new String[2];
		for (int i = 0; i < 2; i++) {
			// Opens the rows at positions 2 and 3, records each article's title from the intent
			// that opened it, and favourites it there.
			headlines.performItemClick(null, i + 2, 0);
			Activity article = AppHost.follow(3000);
			titles[i] = ((NewsItemBean) article.getIntent().getParcelableExtra("newsItemBean")).title;
			article.findViewById(R.id.favorites_Button).performClick();
		}
		String subject = "分享一份私有云建设方案";
		favouriteTopic("IT职场", subject);

		ListView favourites = showFavourites();
		// Builds the row views, so that their text can be read and clicked.
		shadowOf(favourites).populateItems();
		String news = AppHost.text(favourites);
		// The news list holds both article titles but not the topic.
		assertTrue(news, news.contains(titles[0]) && news.contains(titles[1]) && !news.contains(subject));
		shadowOf(favourites).clickFirstItemContainingText(titles[1]);
		Activity article = AppHost.follow(3000);
		assertTrue(article instanceof NewsDetailActivity);
		assertEquals(titles[1], ((NewsItemBean) article.getIntent().getParcelableExtra("newsItemBean")).title);

		// tip_sort_Button switches the same list to topics; only the one topic remains.
		main.findViewById(R.id.tip_sort_Button).performClick();
		assertEquals(1, favourites.getAdapter().getCount());
		shadowOf(favourites).performItemClick(0);
		Activity topic = AppHost.follow(3000);
		// The opened topic's page is checked for the subject, through ForumTest's bridge reader.
		assertTrue(ForumTest.page(topic, "file:///android_asset/shownews.html").contains(subject));
	}

	/** A topic unfavourited on its screen is gone when 帖子 shows the list again: no stale row stays. */
	@Test
	public void emptiedListShowsNoStaleRows() throws Exception {
		favouriteTopic("灌水区", "大家的机房PUE都做到多少了");
		ListView favourites = showFavourites();
		main.findViewById(R.id.tip_sort_Button).performClick();
		assertEquals(1, favourites.getAdapter().getCount());
		shadowOf(favourites).performItemClick(0);
		Activity topic = AppHost.follow(3000);
		topic.findViewById(R.id.favorites_Button).performClick();
		// Tapping the button again on a favourited topic removes it, as its toast says.
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.tip_sort_Button).performClick();
		// Both the count and the toast show that the empty list kept no old row.
		assertEquals(0, favourites.getAdapter().getCount());
		assertEquals("当前没有收藏", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the topic through the forum on this test's main screen and favourites it.
	 */
	private void favouriteTopic(String board, String subject) throws Exception {
		Activity topic = ForumTest.openTopic(ForumTest.openBoard(main, board), subject);
		assertTrue(topic instanceof InvitationDetailActivity);
		topic.findViewById(R.id.favorites_Button).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The same ListView is returned each time, so tests may keep it and read it again after
	 * switching lists.
	 */
	private ListView showFavourites() {
		ForumTest.side(main, "收藏");
		return main.findViewById(R.id.favorites_ListView);
	}

	/** The screen the side bar shows beside itself. */
	private ViewGroup content() {
		// Child 1 of the content root's first child; the headline list is looked up inside it.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
	}
}
