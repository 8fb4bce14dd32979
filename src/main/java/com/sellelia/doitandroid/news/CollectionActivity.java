/*
 * Shows saved news and saved posts in two tabs. Each tab is a ListView with its own "load more"
 * footer, and both are backed by CollectionManager. onResume always reloads the first page of both
 * lists through initData. Clicking a footer raises that list's page number and reads the next page
 * on a background thread. The result is handed back through handler to append it on the main
 * thread. A long press on a row offers delete. The delete removes the row from the store and from
 * the adapter of the tab currently selected through the radio group.
 */
package com.sellelia.doitandroid.news;

import android.app.TabActivity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.Toast;

import com.sellelia.doitandroid.activitys.AboutActivity;
import com.sellelia.doitandroid.activitys.MyApplication;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.activitys.SettingActivity;
import com.sellelia.doitandroid.adapters.CollectionAdapter;
import com.sellelia.doitandroid.adapters.CollectionPostAdapter;
import com.sellelia.doitandroid.club.InvitationContentActivity;
import com.sellelia.doitandroid.pojo.Collection;
import com.sellelia.doitandroid.user.UserHomeActivity;
import com.sellelia.doitandroid.utils.CollectionManager;
import com.sellelia.doitandroid.view.LoadMoreListItem;

import java.util.ArrayList;

/**
 * Two tabs of saved items: tab "1" lists news in newsList, tab "2" lists posts in postList. tag
 * follows the radio group, and newsPageNo and postPageNo count pages loaded per list.
 */
public class CollectionActivity extends TabActivity {
	private RadioGroup tabGroup;
	private ListView newsList, postList;
	private MyApplication myapp;
	private TabHost th;
	private SQLiteDatabase db;
	private int newsPageNo = 1, postPageNo = 1, tag = 1;
	private LoadMoreListItem newsFooter, postFooter;
	private CollectionAdapter newsAdapter;
	private CollectionPostAdapter postAdapter;
	private CollectionManager helper;
	private int resultSize = 20;
	/**
	 * Created when the activity is constructed, so it is bound to the main thread. Background
	 * loads post through it so adapters are only changed on that thread.
	 */
	private final Handler handler = new Handler();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collection);
		helper = new CollectionManager(this);
		initViews();
		initTabHost();
		// 注册上下文菜单
		registerForContextMenu(newsList);
		// Both lists are registered, so a long press in either one reaches onCreateContextMenu.
		registerForContextMenu(postList);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterContextMenuInfo mi = (AdapterContextMenuInfo) menuInfo;
		// 如果我们长按的是footer，id为-1
		if (mi.id != -1) {
			menu.setHeaderTitle("操作");
			menu.add(1, 1, 1, "删除");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo lm = (AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = lm.position;
		String cid;
		// The list is chosen by tag, which follows the selected tab, not by the view that raised
		// the menu. The row is deleted from the store by its cid first, and then the same position
		// is removed from the adapter.
		if (tag == 1) {
			cid = newsAdapter.getItem(position).getCid();
			helper.delete(cid);
			newsAdapter.deleteData(position);
		}
		if (tag == 2) {
			cid = postAdapter.getItem(position).getCid();
			helper.delete(cid);
			postAdapter.deleteData(position);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so rows saved or removed elsewhere show up when returning to this
		// screen. Both page counts restart at 1 for any list that has data.
		initData();
	}

	private void initViews() {
		th = getTabHost();
		tabGroup = (RadioGroup) findViewById(R.id.collection_radio);
		// newsList is bound to R.id.lv2 and postList to R.id.lv3; initTabHost uses the same ids as
		// tab content.
		newsList = (ListView) findViewById(R.id.lv2);
		postList = (ListView) findViewById(R.id.lv3);
		setLoadMoreViews();
		newsList.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Each list has a footer of its own: newsFooter in newsList, postFooter in postList.
				if (v.equals(newsFooter)) {
					newsPageNo++;
					loadMore(newsPageNo, 1);
				} else {
					String cid = newsAdapter.getItem(position).getCid();
					// The id is handed over through a static field, which
					// CollectionDetailActivity's load reads. It must be set before startActivity.
					CollectionDetailActivity.newsId = cid;
					Intent it = new Intent(CollectionActivity.this,
							CollectionDetailActivity.class);
					startActivity(it);
				}
			}
		});
		postList.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				if (v.equals(postFooter)) {
					postPageNo++;
					loadMore(postPageNo, 2);
				} else {
					Collection c = postAdapter.getItem(position);
					Intent intent = new Intent();
					// For posts, the stored cid is passed as "tid" and the summary as "fid" to
					// InvitationContentActivity.
					intent.putExtra("tid", c.getCid());
					intent.putExtra("fid", c.getSummary());
					intent.putExtra("title", c.getTitle());
					intent.setClass(CollectionActivity.this, InvitationContentActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	private void initTabHost() {
		
		// The tab tags "1" and "2" match the values of tag and the type argument used for
		// CollectionManager queries.
		th.addTab(th.newTabSpec("1").setIndicator("新闻").setContent(R.id.lv2));
		
		th.addTab(th.newTabSpec("2").setIndicator("帖子").setContent(R.id.lv3));
		
		th.setCurrentTabByTag("1");
		// 为选项卡按钮绑定改变监听器

		tabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked id other than rb1 or rb2 leaves both tag and the tab unchanged.
				switch (checkedId) {
				case R.id.rb1:
					tag = 1;
					th.setCurrentTabByTag("1");
					break;
				case R.id.rb2:
					tag = 2;
					th.setCurrentTabByTag("2");
					break;
				}
			}
		});
	}

	// 创建选项菜单
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items 2 to 6 map to the cases in onOptionsItemSelected. The context menu's delete item
		// lives in group 1 and never reaches that method.
		menu.add(0, 2, 1, R.string.refresh).setIcon(R.drawable.ic_menu_refresh);
		menu.add(0, 3, 2, R.string.setting).setIcon(R.drawable.ic_menu_setting);
		menu.add(0, 4, 3, R.string.menu_user).setIcon(R.drawable.ic_menu_guide);
		menu.add(0, 5, 4, R.string.about).setIcon(R.drawable.ic_menu_about);
		menu.add(0, 6, 5, R.string.exit).setIcon(R.drawable.ic_menu_quit);
		return super.onCreateOptionsMenu(menu);
	}

	// 事件处理
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			// Refresh resets both counters and reloads page 1 of each list.
			newsPageNo = 1;
			postPageNo = 1;
			initData();
			break;
		case 3:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case 4:
			startActivity(new Intent(this, UserHomeActivity.class));
			break;
		case 5:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case 6:
			finish();
			break;
		}
		// Returns false for every item, including those it handled.
		return false;
	}

	private void initData() {
		// Page 1 is queried twice per list: once to test for emptiness and once to fill the
		// adapter, whose page count starts again at 1. Pages hold resultSize (20) rows. On an
		// empty result the current adapter is left in place.
		if (helper.getColletionByPage(1, resultSize, 1).size() == 0) {
			Toast.makeText(this, "您没有收藏的新闻！", 1000).show();
			// With no rows, only the footer's progress is hidden. The footer itself stays in the
			// list.
			newsFooter.hideProgress();
		} else {
			newsAdapter = new CollectionAdapter(helper.getColletionByPage(1,
					resultSize, 1), this);
			newsList.setAdapter(newsAdapter);
			newsPageNo = 1;
		}
		if (helper.getColletionByPage(1, resultSize, 2).size() == 0) {
			Toast.makeText(this, "您没有收藏的帖子！", 1000).show();
			postFooter.hideProgress();
		} else {
			postAdapter = new CollectionPostAdapter(helper
					.getColletionByPage(1, resultSize, 2), this);
			postList.setAdapter(postAdapter);
			postPageNo = 1;
		}

	}

	private void setLoadMoreViews() {
		// "加载更多"布局
		newsFooter = (LoadMoreListItem) getLayoutInflater().inflate(
				R.layout.load_more, null);
		// Footers start in text mode; loadMore switches them to progress and finishedLoadingOlder
		// switches them back.
		newsFooter.showFooterText();
		newsList.addFooterView(newsFooter);
		postFooter = (LoadMoreListItem) getLayoutInflater().inflate(
				R.layout.load_more, null);
		postFooter.showFooterText();
		postList.addFooterView(postFooter);
	}

	private void loadMore(final int pageNo, final int type) {
		// 显示"加载中……"
		(type == 1 ? newsFooter : postFooter).showProgress();
		// 异步读取收藏
		Thread loadMoreThread = new Thread() {

			public void run() {
				// The query runs off the main thread. Only the result, wrapped in LoadOlderResult,
				// goes back to the UI thread.
				ArrayList<Collection> cs = (ArrayList<Collection>) helper
						.getColletionByPage(pageNo, resultSize, type);
				Runnable finishedLoadingOlderTask = new LoadOlderResult(cs,
						type);
				// post queues the Runnable on the main thread's queue, so finishedLoadingOlder
				// runs there.
				handler.post(finishedLoadingOlderTask);
			}
		};
		loadMoreThread.start();
	}

	/**
	 * Type 1 goes to newsAdapter; any other value goes to postAdapter.
	 */
	private void finishedLoadingOlder(ArrayList<Collection> cs, int type) {
		if (type == 1) {
			newsAdapter.addMoreData(cs);
		} else {
			postAdapter.addMoreData(cs);
		}
		(type == 1 ? newsFooter : postFooter).hideProgress();
	}

	/** 在主线程中添加加载结果 */
	private class LoadOlderResult implements Runnable {
		/**
		 * The page read in the background and its list type, kept until run is called on the main
		 * thread.
		 */
		private ArrayList<Collection> cs;
		private int type;

		public LoadOlderResult(ArrayList<Collection> cs, int type) {
			this.cs = cs;
			this.type = type;
		}

		public void run() {
			finishedLoadingOlder(cs, type);

		}

	}
}
