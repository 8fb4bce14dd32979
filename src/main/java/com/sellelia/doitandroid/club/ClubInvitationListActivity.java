/*
 * Post-list screen for the board named by the "bkid" and "title" extras. initUI wires two sort
 * buttons ("all" and "recommended") to SortButtonListener, which keeps their highlight in step
 * with isAllSort. It also relabels the left button to open SendTipActivity with the board id.
 * backEvent closes the screen.
 */
package com.sellelia.doitandroid.club;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sellelia.doitandroid.activitys.BaseActivity;
import com.sellelia.doitandroid.activitys.R;

/**
 *帖子列表界面
 */
public class ClubInvitationListActivity extends BaseActivity {

	/**
	 * 上面右侧按钮菜单的事件，
	 * 根据所选的菜单重新更新页面内容
	 */
	private class SortButtonListener implements View.OnClickListener
	{
		/**
		 * One listener class serves both buttons and tells them apart by comparing v by identity.
		 * Tapping the button that is already selected returns without any change.
		 */
		@Override
		public void onClick(View v) {
			if(allButton == v)
			{
				if(isAllSort)
				{
					return;
				}
				else
				{
					//选中按钮所做的变换
					allButton.setBackgroundResource(R.drawable.button_background_sel);
					allButton.setTextColor(Color.WHITE);
					// Clearing the background removes the selected highlight from the other
					// button.
					recommendButton.setBackgroundDrawable(null);
					recommendButton.setTextColor(Color.BLACK);
					isAllSort = true;
					
				}
			}
			
			if(recommendButton == v)
			{
				// Only acts when "all" is the current choice; a second tap on the recommended
				// button changes nothing.
				if(isAllSort)
				{
					//选中按钮所做的变换
					recommendButton.setBackgroundResource(R.drawable.button_background_sel);
					recommendButton.setTextColor(Color.WHITE);
					allButton.setBackgroundDrawable(null);
					allButton.setTextColor(Color.BLACK);
					isAllSort = false;
				}
			}
		}
	}
	
	
	private class SendTipListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// The board id is passed to SendTipActivity under the key "fid", not "bkid".
			intent.putExtra("fid", bkid);
			intent.setClass(ClubInvitationListActivity.this, SendTipActivity.class);
			startActivity(intent);
		}
	}
	
	//title显示模块
	private TextView top_title_TextView;
	//模块标题
	private String top_title;
	
	//显示当前页码和将要跳转的页码模块
	private TextView show_pageindex_TextView;
	
	//模块id
	private String bkid;
	
	//按钮查看全部或者查看精华
	private Button allButton, recommendButton;
	/**
	 * Starts true, so the first tap on allButton returns at once.
	 */
	private boolean isAllSort = true;
	
	//将模块标志放在ViewFlipper中
	private ViewFlipper show_Content_ViewFlipper;
	
	private LoadPlateInfoTask loadPlateInfoTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.club_invitation_interface);
		Intent intent = getIntent();
		// Both extras may be null when the starting Intent does not carry them.
		top_title = intent.getStringExtra("title");
		
		bkid = intent.getStringExtra("bkid");
		
		initUI();
	}
	
	
	/**
	 * 初始化各种视图组件
	 */
	private void initUI()
	{
		allButton = (Button)findViewById(R.id.all_button);
		// Each button gets its own listener instance; the listener holds no state of its own and
		// reads the activity's fields.
		allButton.setOnClickListener(new SortButtonListener());
		recommendButton = (Button)findViewById(R.id.recommend_button);
		recommendButton.setOnClickListener(new SortButtonListener());
		show_Content_ViewFlipper = (ViewFlipper)findViewById(R.id.show_content_ViewFlipper);

		
		Button sendTipButton = (Button)findViewById(R.id.left_Button);
		// The shared left button in this layout is relabelled here as the send-post button.
		sendTipButton.setText("发 帖");
		sendTipButton.setOnClickListener(new SendTipListener());
		
		//及时更新当前页码
		show_pageindex_TextView = (TextView)findViewById(R.id.show_page_TextView);
	}
	
	//更新页面
	private class LoadPlateInfoTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}
	/**
	 * 返回键事件处理
	 * @param v
	 */
	public void backEvent(View v)
	{
		// Has the public void (View) signature that an android:onClick layout attribute requires.
		finish();
	}
	
	/**
	 * 上一页事件处理
	 * @param v
	 */
	public void previousEvent(View v)
	{
		
	}
	
	/**
	 * 下一页事件处理
	 * @param v
	 */
	public void nextEvent(View v)
	{
		
	}
}
