/*
 * Top-level news screen built on TabHost, with six tabs that each run a separate activity. The
 * tabs are switched by six TextView column buttons rather than by the tab widget's own indicators.
 * Tab tags are the strings "0" to "5", which line up with indices into columns and tvs, so a click
 * on column i selects tab i. The options menu refreshes the current tab, opens the settings, user
 * home or about screens, or finishes.
 */
package com.sellelia.doitandroid.activitys;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.sellelia.doitandroid.news.Cio;
import com.sellelia.doitandroid.news.Cloud;
import com.sellelia.doitandroid.news.Secu;
import com.sellelia.doitandroid.news.Server;
import com.sellelia.doitandroid.news.Storage;
import com.sellelia.doitandroid.news.TouTiaoActivity;
import com.sellelia.doitandroid.user.UserHomeActivity;

public class Tab0Activity extends TabActivity implements OnClickListener {
	
	public String path;
	private TabHost th;
	/**
	 * Indexed in step with columns, so tvs[i] is the view whose id is columns[i].
	 */
	private TextView[] tvs = new TextView[6];
	private static final int[] columns = {R.id.n_button0, R.id.n_button1, R.id.n_button2,
		 R.id.n_button3, R.id.n_button4, R.id.n_button5};
	public static final int REFRESH_NEWS = 1;
	public static final int REFRESH_PIC = 2;
	
	public RadioGroup mainbtGroup;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.news);
		// initViews must run first because it sets th, which initTabHost uses.
		initViews();
		initTabHost();
	}

	private void initViews() {
		th = getTabHost();
		
		// The loop bound 6 must match the sizes of tvs and columns and the number of tabs added in
		// initTabHost.
		for(int i = 0; i < 6; i++){
			tvs[i] = ((TextView) findViewById(columns[i]));
			tvs[i].setOnClickListener(this);
		}
		
		tvs[0].setBackgroundResource(R.drawable.column_highlight);
		tvs[0].setTextColor(Color.WHITE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, R.string.refresh).setIcon(R.drawable.ic_menu_refresh);
		menu.add(Menu.NONE, Menu.FIRST + 2, 2, R.string.setting).setIcon(R.drawable.ic_menu_setting);
		menu.add(Menu.NONE, Menu.FIRST + 3, 3, R.string.menu_user).setIcon(R.drawable.ic_menu_guide);
		menu.add(Menu.NONE, Menu.FIRST + 4, 4, R.string.about).setIcon(R.drawable.ic_menu_about);
		menu.add(Menu.NONE, Menu.FIRST + 5, 5, R.string.exit).setIcon(R.drawable.ic_menu_quit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST + 1:
			// Requires the current tab's activity to extend NewsActivity; the cast lets the menu
			// call its refresh.
			NewsActivity na = (NewsActivity) getCurrentActivity();
			na.refresh();
			break;
			
		case Menu.FIRST + 2:
			this.startActivity(new Intent(this, SettingActivity.class));
			break;
			
		case Menu.FIRST + 3:
			Intent it = new Intent(this, UserHomeActivity.class);
			this.startActivity(it);
			break;
			
		case Menu.FIRST + 4:
			this.startActivity(new Intent(this, AboutActivity.class));
			break;
			
		case Menu.FIRST + 5:
			finish();
			break;

		}
		return false;
	}

	private void initTabHost() {
		// Tags are set to the index as a string so that onClick can select a tab by tag with "" +
		// i.
		th.addTab(th.newTabSpec("0").setIndicator("头条").setContent(new Intent(this, TouTiaoActivity.class)));
		th.addTab(th.newTabSpec("1").setIndicator("云计算").setContent(new Intent(this, Cloud.class)));
		th.addTab(th.newTabSpec("2").setIndicator("硬件").setContent(new Intent(this, Storage.class)));
		th.addTab(th.newTabSpec("3").setIndicator("软件").setContent(new Intent(this, Cio.class)));
		th.addTab(th.newTabSpec("4").setIndicator("商用").setContent(new Intent(this, Server.class)));
		th.addTab(th.newTabSpec("5").setIndicator("渠道").setContent(new Intent(this, Secu.class)));
		th.setCurrentTab(0);
	}

	@Override
	public void onClick(View v) {
		for(int i = 0; i < 6; i++){
			if(columns[i] == v.getId()){
				tvs[i].setBackgroundResource(R.drawable.column_highlight);
				tvs[i].setTextColor(Color.WHITE);
				// For example, clicking the view with id columns[3] highlights tvs[3] and selects
				// tag "3", the fourth tab, while every other column is reset to no background and
				// black text.
				th.setCurrentTabByTag("" + i);
			} else {
				tvs[i].setBackgroundResource(0);
				tvs[i].setTextColor(Color.BLACK);
			}
		}
	}

}
