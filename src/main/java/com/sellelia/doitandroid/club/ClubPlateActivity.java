/*
 * Shows the club's two-level board navigation in an ExpandableListView. groupData holds one map
 * per top-level board under GROUP_TITLE, and childData holds, at the same index, a list of maps
 * that each store one ClubSubPlateItem under CHILD_TITLE. LoadDataTask runs from onCreate and from
 * menu item id 2: it clears both lists in onPreExecute, refills them from the board-name endpoint
 * in doInBackground, then has MyExpandableListAdapter redraw. The adapter reads both lists
 * directly, so groupData.get(i) and childData.get(i) must stay paired. Clicking a child opens
 * InvitationListActivity with its name and bkid.
 */
package com.sellelia.doitandroid.club;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.doitandroid.activitys.BaseActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.pojo.ClubSubPlateItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//社区图标导行页面
public class ClubPlateActivity extends BaseActivity {
	//该页面中的第一级导行数据
	private static final String GROUP_TITLE = "group_TITLE";
	/**
	 * Shared with the adapter and the load task. Its size is the group count, and index i
	 * describes the same board as childData index i.
	 */
	private List<Map<String, String>> groupData = new ArrayList<Map<String,String>>(); 
	
	//该页面中的第二级导行数据
	private static final String CHILD_TITLE = "child_text";
	/**
	 * One inner list per group, so getChildrenCount(i) is simply childData.get(i).size().
	 */
	private List<List<Map<String, ClubSubPlateItem>>> childData = new ArrayList<List<Map<String, ClubSubPlateItem>>>();

	private ExpandableListView clubExpandableListView;
	
	/**
	 * Created once and attached in onCreate, then redrawn after each load by notifyDataSetChanged.
	 */
	private MyExpandableListAdapter myExpandableListAdapter;
	
	//加载数据线程
	private LoadDataTask loadDataTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.club_plate_interface);
		initUI();
		
		//社区父模块数据适配器
		myExpandableListAdapter = new MyExpandableListAdapter();
		clubExpandableListView.setAdapter(myExpandableListAdapter);
		
		//刷新页面数据
		if(loadDataTask != null){
			loadDataTask.cancel(true);
		}
		loadDataTask = new LoadDataTask();
		loadDataTask.execute();
	}
	
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {  
    	switch(item.getItemId()){
    		// 刷新
    		case 2:
	    		// Any load still in progress is cancelled before a new one starts, and the new
	    		// task's onPreExecute empties both lists again.
	    		if(loadDataTask != null){
	    			loadDataTask.cancel(true);
	    		}
	    		loadDataTask = new LoadDataTask();
	    		loadDataTask.execute();
    			break;
    	}  
       return super.onOptionsItemSelected(item);  
    }
	
	private void initUI()
	{
		clubExpandableListView = (ExpandableListView)findViewById(R.id.club_plate_listview);
		// This child-click listener opens the selected sub-board's post list.
		clubExpandableListView.setOnChildClickListener(new ExpandableListViewEvent());
	}
	
	@Override
	protected void onDestroy() {
		// Both lists are emptied and any running load is cancelled before the activity is torn
		// down.
		childData.clear();
		groupData.clear();
		if(loadDataTask != null){
			loadDataTask.cancel(true);
		}
		super.onDestroy();
	}
	
	// expandableListView的子模块点击事件
	private class ExpandableListViewEvent implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The positions index childData directly; they come from the same lists the adapter
			// reported its counts from.
			List<Map<String, ClubSubPlateItem>> subData = childData.get(groupPosition);
			Map<String, ClubSubPlateItem> data = subData.get(childPosition);
			ClubSubPlateItem clubSubPlateItem = data.get(CHILD_TITLE);
			
			//跳转到社区页面
			Intent intent = new Intent();
			intent.putExtra("title", clubSubPlateItem.getBkName());
			intent.putExtra("bkid", clubSubPlateItem.getBkid());
			intent.setClass(ClubPlateActivity.this, InvitationListActivity.class);
			startActivity(intent);
			
			// Returns false, so the click is not reported as handled.
			return false;
		}
	}
	
	/**
	 * 加载数据线程
	 * @说明 加载第一级导行和第二级导行中的所有数据
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * A new dialog per task, shown in onPreExecute and dismissed in onPostExecute.
		 */
		private ProgressDialog request_pDialog;
		
		//网络结果
		private String responseResult = "";
		
		@Override
		protected void onPreExecute() {
			request_pDialog = new ProgressDialog(ClubPlateActivity.this);
			request_pDialog.setMessage("正在加载...");
			request_pDialog.show();
			
			// The lists are cleared before the request so that results from the earlier load are
			// not kept.
			groupData.clear();
			childData.clear();
			
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
		    // A null or empty reply skips parsing and leaves both lists empty, which leads to the
		    // toast in onPostExecute.
		    responseResult = GetServiceClubJsonData.getJsonData("bbs.bkname.list.do");
			//加载第一级导行和第二级导行中的所有数据
			if(TextUtils.isEmpty(responseResult) == false)
			{
				//将JSON字符串解析并获取第一级导行和第二级导行中的所有数据
				JSONArray mainJsonArray;
				try {
					// Expects an array of objects, each with "bname" and an "abkObj" array whose
					// objects carry "bname", "id" and "bkid". A missing key throws and ends
					// parsing, but groups already added are kept.
					mainJsonArray = new JSONArray(responseResult);
					for (int i = 0; i < mainJsonArray.length(); i++) {
						//第一级导航的数据
						JSONObject mainJsonObject = mainJsonArray.getJSONObject(i);
						
						//第一级导航模块的名称
						String bkName = mainJsonObject.getString("bname");
						
						//第一级导行下的第二级导航模块
						JSONArray subJsonArray = mainJsonObject.getJSONArray("abkObj");
						//适配第一级导航内容
						Map<String, String> curGroupMap = new HashMap<String, String>();
						curGroupMap.put(GROUP_TITLE, bkName);
						// The group and its childData list are added together, after the whole
						// sub-array has been read.
						
						//适配第二级导航的模块列表内容
						List<Map<String, ClubSubPlateItem>> children = new ArrayList<Map<String, ClubSubPlateItem>>();
						
						for (int j = 0; j < subJsonArray.length(); j++) {
							//第二级导航的数据
							JSONObject subJsonObject = subJsonArray.getJSONObject(j);
							
							//第二级导航模块的名称、id和版块id
							String bname = subJsonObject.getString("bname");
							String id = subJsonObject.getString("id");
							String bkid = subJsonObject.getString("bkid");
							
							ClubSubPlateItem clubSubPlateItem = new ClubSubPlateItem();
							clubSubPlateItem.setBkName(bname);
							clubSubPlateItem.setId(id);
							clubSubPlateItem.setBkid(bkid);
							
							Map<String, ClubSubPlateItem> curChildMap = new HashMap<String, ClubSubPlateItem>();
							curChildMap.put(CHILD_TITLE, clubSubPlateItem);
							children.add(curChildMap);
						}
						// Both lists grow together, so indexes stay paired. If the third group's
						// sub-array throws partway through, only the first two groups and their
						// children remain.
						groupData.add(curGroupMap);
						childData.add(children);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The dialog is dismissed first, on both the success path and the failure path.
			request_pDialog.dismiss();
			// The two lists always have the same size, so this is in effect groupData.size() > 0.
			// A board whose "abkObj" is empty still counts as data.
			if(groupData.size() > 0 && childData.size()>0)
			{
				//更新第一级的导航的模块内容
				//更新第二级导航的模块内容
				myExpandableListAdapter.notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(ClubPlateActivity.this, "网络正忙,请稍候再试...", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 两级导航模块适配器
	 */
	private class MyExpandableListAdapter extends BaseExpandableListAdapter
	{
		public MyExpandableListAdapter()
		{
			
		}
		
		@Override
		public ClubSubPlateItem getChild(int groupPosition, int childPosition) {
			// Unwraps the one-entry map to return the ClubSubPlateItem stored under CHILD_TITLE.
			return childData.get(groupPosition).get(childPosition).get(CHILD_TITLE);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, so child 0 of every group has id 0.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = convertView;
			TextView curTextView;//显示第二级导航中的每一个小模块的标题
			
			if(view == null)
			{
				// Inflates only when there is no recycled view, attaching to no parent.
				LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				view = mInflater.inflate(R.layout.club_child_view, null);
			}
			// The title view is looked up on every call, so a recycled row just has its text
			// replaced.
			curTextView = (TextView)view.findViewById(R.id.club_sub_plate_title);
			curTextView.setText(getChild(groupPosition, childPosition).getBkName());
			
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childData.get(groupPosition).size();
		}

		@Override
		public String getGroup(int groupPosition) {
			return groupData.get(groupPosition).get(GROUP_TITLE);
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Group ids are positions, even though hasStableIds reports them as stable.
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = convertView;
			TextView curTextView;
			ImageView isOpen_ImageVeiw;//用于判断_第一级的导航是否已经打开过
			
			if(view == null)
			{
				LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				view = mInflater.inflate(R.layout.club_group_view, null);
			}
			curTextView = (TextView)view.findViewById(R.id.club_main_plate_title);
			curTextView.setText(getGroup(groupPosition));
			
			//看_第一级导航模块列表是否已经打开过
			isOpen_ImageVeiw = (ImageView)view.findViewById(R.id.group_isOpen);
			// A recycled group view may carry the other arrow, so the image is reset on every bind
			// according to isExpanded.
			if(isExpanded)
			{
				isOpen_ImageVeiw.setImageResource(R.drawable.club_group_open);
			}
			else
			{
				isOpen_ImageVeiw.setImageResource(R.drawable.club_group_close);
			}
			
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable for ExpandableListView to deliver onChildClick.
			return true;
		}
	}
}
