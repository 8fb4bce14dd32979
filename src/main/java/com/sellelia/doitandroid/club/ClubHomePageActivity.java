/*
 * Shows the club's top-level board list in a DynamicsListView placed inside a FrameLayout, loading
 * it through a ManagedTask queued on opm. onResume starts the load when the network is up and
 * nothing has been shown yet, and menu item id 2 clears the rows and loads again.
 * GetClubHomePageContent parses the JSON reply in doInBackground into firstList, then
 * onPostExecute passes a non-empty list to setLoadView, which builds one CommunityItem per entry
 * and sets isLoaded. Tapping a row opens ClubHomePageChildActivity with that row's bkid and
 * cancels any task still pending on opm.
 */
package com.sellelia.doitandroid.club;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sellelia.doitandroid.activitys.BaseActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.item.club.CommunityItem;
import com.sellelia.doitandroid.pojo.MainList;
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

public class ClubHomePageActivity extends BaseActivity {
	//请求服务器获取数据和刷新页面的组件
	private ListItemAdapter adapter;
	
	/**
	 * Every load is queued here under the key "getMainList", and a row click cancels whatever is
	 * still unfinished.
	 */
	private TaskManager opm = new TaskManager();
	/**
	 * Made visible by a refresh and hidden again in GetClubHomePageContent.onFinally.
	 */
	private LinearLayout progress;
	
	//标识页面数据的加载标识
	private boolean isLoaded = false;
	private DynamicsListView listView = null;
	private FrameLayout frameLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.club_homepage);
		frameLayout = (FrameLayout)findViewById(R.id.club_home_frame);
		// The list view is built in code rather than in the layout, then added to club_home_frame
		// so that it fills the frame both ways.
		listView = new DynamicsListView(this);
		listView.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams
				(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		frameLayout.addView(listView,flp);

		progress = (LinearLayout)findViewById(R.id.progress);
	}
	
	@Override  
    public boolean onCreateOptionsMenu(Menu menu) {  
        // Only the exit item (id 7, order 6) is added here, and onOptionsItemSelected answers it
        // with finish().
        menu.add(Menu.NONE, 7, 6, R.string.exit)  
                .setIcon(R.drawable.ic_menu_quit);
        return super.onCreateOptionsMenu(menu);  
    }  
      
    @Override  
	public boolean onOptionsItemSelected(MenuItem item) {  
    	switch(item.getItemId()){
    		// 刷新
    		case 2 :{
    			// The old rows are cleared before the new request so the list is empty while it
    			// runs; adapter is null until the first successful load, hence the check.
    			progress.setVisibility(View.VISIBLE);
    			if (adapter != null) adapter.clear();
    			listView.notifyChange();
    			
    			// Each request gets a new task and listener, because the listener keeps its own
    			// firstList.
    			ManagedTask task = new ManagedTask(this, opm);
    			GetClubHomePageContent processor = new GetClubHomePageContent();
    		    task.setTaskListener(processor);
    		            
    		    opm.addOperationTask("getMainList", task);
    		} break;
    		// 退出
    		case 7:
    			finish();	
    			break;
    	}  
       return super.onOptionsItemSelected(item);  
    } 
	
	@Override
	protected void onResume() {
		super.onResume();
		if(super.isNetworkActive()){
			// isLoaded turns true only after a non-empty list has been shown. After that,
			// returning to this screen reuses the rows, and only refresh asks again.
			if(!isLoaded){
	            ManagedTask task = new ManagedTask(this, opm);
	            GetClubHomePageContent processor = new GetClubHomePageContent();
		        task.setTaskListener(processor);
		        opm.addOperationTask("getMainList", task);	
	        }
		}else{
			// When offline, only this toast is shown and nothing is queued, so isLoaded stays
			// false.
			Toast.makeText(this, "当前没有可用网络，请检查网络", Toast.LENGTH_SHORT).show();
		}		
	}
	
	/**
	 * 数据结束后,设置页面中数据加载页面的显示
	 * @param firstList 第一级列表
	 */
	private void setLoadView(List<MainList> firstList)
	{
		// A new adapter is built for each load, so the rows are replaced rather than appended.
		adapter = new ListItemAdapter(this);
		int i=0;
		for(MainList main : firstList)
		{
			// i counts from 1, so the first board gets 1 and the third gets 3 as CommunityItem's
			// third argument.
			i++;
			System.out.println("i = "+i);
			
			CommunityItem item = new CommunityItem(this, main.getBname(), i);
			item.setPadding(20, 10, 10, 0);
			// Each listener captures its own row's bkid when the row is built.
			item.setOnClickListener(new MainListItemOnclick(main.getBkid()));
			adapter.addView(item);
		}
		
		listView.setAdapter(adapter);
		// Set only here, so a failed or empty load leaves it false and the next onResume tries
		// again.
		isLoaded = true;
	}
	
	private class MainListItemOnclick implements View.OnClickListener
	{
		private String bkid;
		
		public MainListItemOnclick(String bkid)
		{
			this.bkid = bkid;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("bkid", bkid);
			intent.setClass(ClubHomePageActivity.this, ClubHomePageChildActivity.class);
			startActivity(intent);
			// Before leaving for the child screen, any load still pending on opm is cancelled.
			if(!opm.isAllTasksFinished()){
				opm.cancelAllTasks();
			}
		}
	}
	
	//获取本模块的服务器端上的内容信息
	private class GetClubHomePageContent implements TaskListener {
		
		/**
		 * Stays null when the reply does not parse as a JSON array. It is created before the loop,
		 * so an error on, say, the fourth object leaves three entries that onPostExecute will
		 * still show.
		 */
		private List<MainList> firstList;
		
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
			// Requests the top-level board list endpoint; the reply is read as a JSON array.
			String responseResult = GetServiceClubJsonData.getJsonData
			                                               ("bbs.bk.list.do");
			
			
			try {
				// Each element must carry string keys "bname", "bkid" and "id"; a missing key
				// throws JSONException and ends the loop.
				JSONArray jsonArray = new JSONArray(responseResult);
				firstList = new ArrayList<MainList>();
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					
					MainList mainList = new MainList();
					mainList.setBname(json.getString("bname"));
					mainList.setBkid(json.getString("bkid"));
					mainList.setId(json.getString("id"));
					
					firstList.add(mainList);
				}
					
			} catch (JSONException e) {
				e.printStackTrace();
				// A Toast has to be shown from the UI thread, so the error message is posted
				// through runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ClubHomePageActivity.this, "网络正忙请稍候再试...", 1000).show();
					}
				});
			}
		}
		
		@Override
		public void onPostExecute() {
			// An empty array gets the same busy-network toast as a parse failure.
			if(firstList != null && firstList.size()>0){
				setLoadView(firstList);
			}else{
				Toast.makeText(ClubHomePageActivity.this, "网络正忙请稍候再试...", 1000).show();
			}
			
		}
	}
}
