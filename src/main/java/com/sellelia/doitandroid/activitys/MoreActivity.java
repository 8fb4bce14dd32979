/*
 * Builds a five-row menu screen in which two parallel lists, drawable IDs and resource strings,
 * feed MoreAdapter. A click on a row opens the screen or web page chosen by its position. The
 * options menu adds a single exit entry that finishes the activity.
 */
package com.sellelia.doitandroid.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sellelia.doitandroid.adapters.MoreAdapter;
import com.sellelia.doitandroid.user.UserHomeActivity;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends Activity {
	private MoreAdapter ma;
	private ListView lv;
	private List<String> textList;
	private List<Integer> imageList;
	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		// The image and text lists are parallel, so entry i of each describes row i. Both must
		// keep the same order as the positions handled in onItemClick.
		imageList = new ArrayList<Integer>();
		imageList.add(R.drawable.more_setting_bg);
		imageList.add(R.drawable.more_account_bg);
		imageList.add(R.drawable.more_official_bg);
		imageList.add(R.drawable.more_about_bg);
		imageList.add(R.drawable.more_feedback_bg);

		resources = this.getResources();
		textList = new ArrayList<String>();
		textList.add(resources.getString(R.string.setting));
		textList.add(resources.getString(R.string.more_account));
		textList.add(resources.getString(R.string.more_official));
		textList.add(resources.getString(R.string.about));
		textList.add(resources.getString(R.string.feedback));

		ma = new MoreAdapter(this, imageList, textList);
		lv = (ListView) findViewById(R.id.moreListView);
		lv.setHeaderDividersEnabled(false);
		lv.setFooterDividersEnabled(false);
		lv.setAdapter(ma);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position follows the order in which the rows were added above. For example,
				// position 2 is the third row and opens a fixed address in a browser through
				// ACTION_VIEW, while positions outside 0..4 do nothing.
				switch (position) {
				case 0:
					MoreActivity.this.startActivity(new Intent(
							MoreActivity.this, SettingActivity.class));
					break;
				case 1:
					MoreActivity.this.startActivity(new Intent(
							MoreActivity.this, UserHomeActivity.class));
					break;
				case 2:
					Uri uri = Uri.parse("http://www.newsline.example");
					MoreActivity.this.startActivity(new Intent(
							Intent.ACTION_VIEW, uri));
					break;
				case 3:
					MoreActivity.this.startActivity(new Intent(
							MoreActivity.this, AboutActivity.class));
					break;
				case 4:
					Intent it = new Intent(MoreActivity.this,
							FeedbackActivity.class);
					startActivity(it);
					break;
				default:
					break;
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id Menu.FIRST + 1 must match the case in onOptionsItemSelected.
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, R.string.exit).setIcon(
				R.drawable.ic_menu_quit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case Menu.FIRST + 1:
			finish();
			break;

		}
		// Returning false leaves the item unconsumed; for exit, the activity is already finishing.
		return false;
	}

}
