/*
 * Reads the board id from the "bkid" extra and places a DynamicsListView inside
 * club_home_child_frame. onResume queues a GetChildList task on opm only while the network is up,
 * nothing has been loaded yet and bkid is non-null, and menu item id 2 clears the rows and queues
 * the task again. The task sends bkid as a query parameter to the sub-board endpoint and parses
 * the JSON array into secondList. onPostExecute passes a non-empty list to setLoadView, which
 * builds one CommunityChildItem per entry and sets isLoaded.
 */
package com.sellelia.doitandroid.club;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sellelia.doitandroid.activitys.BaseActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.item.club.CommunityChildItem;
import com.sellelia.doitandroid.pojo.ChildList;
import com.priromex.common.arch.ManagedTask;
import com.priromex.common.arch.TaskListener;
import com.priromex.common.arch.TaskManager;
import com.priromex.common.widget.DynamicsListView;
import com.priromex.common.widget.ListItemAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sub-board list for the board id passed as "bkid". Tapping a row opens InvitationListActivity
 * with that row's bkid and name.
 */
public class ClubHomePageChildActivity extends BaseActivity {

	//请求服务器获取数据和刷新页面的组件
	private String bkid;
	 
	/**
	 * Null until the first successful load, which is why refresh checks it before clear().
	 */
	private ListItemAdapter adapter;
	
	/**
	 * Loads are queued under the key "getChildList", and a row click cancels any that are
	 * unfinished.
	 */
	private TaskManager opm = new TaskManager();
	private LinearLayout progress;
	
	//标识页面数据的加载标识
	private boolean isLoaded = false;
	private DynamicsListView listView;
	private FrameLayout frameLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.club_homepage_child);
		
		// Null when the extra is absent, and onResume then never starts a load.
		bkid = getIntent().getStringExtra("bkid");
		
		frameLayout = (FrameLayout)findViewById(R.id.club_home_child_frame);
		listView = new DynamicsListView(this);
		listView.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams
				(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		frameLayout.addView(listView,flp);
		progress = (LinearLayout)findViewById(R.id.progress02);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(super.isNetworkActive()){
			// Loads only once per activity instance. After a non-empty list has been shown, coming
			// back reuses the rows.
			if(!isLoaded && bkid != null){
				ManagedTask task = new ManagedTask(this, opm);
				GetChildList processor = new GetChildList();
			    task.setTaskListener(processor);
			            
			    opm.addOperationTask("getChildList", task);
			}
		}else{
			Toast.makeText(this, "当前没有可用网络，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	   	switch(item.getItemId()){
    		// 刷新
    		case 2 :{
    			// Progress is shown and the old rows cleared first, so the list stays empty until
    			// the new reply arrives.
    			progress.setVisibility(View.VISIBLE);
    			if (adapter != null) adapter.clear();
    			listView.notifyChange();
    			
    			ManagedTask task = new ManagedTask(this, opm);
    			GetChildList processor = new GetChildList();
    		    task.setTaskListener(processor);
    		            
    		    opm.addOperationTask("getChildList", task);
    		} break;
    	}  
        // No menu items are added in this class; only id 2 is handled here.
        return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 数据结束后,设置页面中数据加载页面的显示
	 * @param secondList 子版块列表
	 */
	private void setLoadView(List<ChildList> secondList)
	{
		// A new adapter per load replaces earlier rows instead of adding to them.
		adapter = new ListItemAdapter(this);
		for(ChildList child : secondList)
		{
			CommunityChildItem item = new CommunityChildItem(this, child.getBname());
			item.setPadding(20, 10, 10, 0);
			
			// Each listener holds its row's bkid and name, which are sent on as the "bkid" and
			// "title" extras.
			item.setOnClickListener(new CommunityChildItemOnclick(child.getBkid(), child.getBname()));
			adapter.addView(item);
		}
		// Reached only with a non-empty list, so an empty or failed load leaves isLoaded false for
		// the next onResume.
		isLoaded = true;
		listView.setAdapter(adapter);
	}
	
	private class CommunityChildItemOnclick implements View.OnClickListener
	{
		private String bkid, title;
		
		public CommunityChildItemOnclick(String bkid, String title)
		{
			this.bkid = bkid;
			this.title = title;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("bkid", bkid);
			intent.putExtra("title", title);
			intent.setClass(ClubHomePageChildActivity.this, InvitationListActivity.class);
			startActivity(intent);
			
			// Any load still pending on opm is cancelled once the next screen has been started.
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
		}
	};
	
	private class GetChildList implements TaskListener {

		/**
		 * Stays null if the reply is not a JSON array, and may hold a partial list if an element
		 * throws partway through.
		 */
		private List<ChildList> secondList;
		
		@Override
		public void onCanceled() {}

		@Override
		public void onFinally() {

			//关闭等待图标进度框
			progress.setVisibility(View.GONE);
		}

		@Override
		public void onPreExecute() {}
		
		@Override
		public void doInBackground() {
			// bkid is appended to the query string as it stands, without encoding.
			String responseResult = GetServiceClubJsonData.getJsonData
					                           ("bbs.zbk.list.do?bkid="+bkid);
			
			
			try {
				// Each element needs string keys "bname", "bkid" and "id"; a missing key throws
				// JSONException and stops the loop.
				JSONArray jsonArray = new JSONArray(responseResult);
				secondList = new ArrayList<ChildList>();
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					
					ChildList childList = new ChildList();
					childList.setBname(json.getString("bname"));
					childList.setBkid(json.getString("bkid"));
					childList.setId(json.getString("id"));
					
					secondList.add(childList);
				}
					
			} catch (JSONException e) {
				e.printStackTrace();
				// Toasts must be shown on the UI thread, so the error is posted through
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ClubHomePageChildActivity.this, "网络正忙请稍候再试...", 1000).show();
					}
				});
			}
		}
		
		@Override
		public void onPostExecute() {
			// An empty array shows the same busy-network toast as a failure.
			if(secondList != null && secondList.size()>0){
				setLoadView(secondList);
			}else{
				Toast.makeText(ClubHomePageChildActivity.this, "网络正忙请稍候再试...", 1000).show();
			}
		}
	}
}
