/*
 * Shows the forum boards as an expandable list in which each group is a main board and its
 * children are its sub-boards. init requests the board list. ReqCommunityAsyncHandler parses the
 * JSON reply into its own temporary lists and hands itself to handler, which copies those lists
 * into groupData and childData and notifies the adapter. ClubExpandableListAdapter and the child
 * click listener both read groupData and childData by position, so the two lists must keep the
 * same length, with childData.get(i) holding group i's sub-boards. Tapping a sub-board opens
 * InvitationListActivity with its name and bkid.
 */
package com.sellelia.views;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.bean.ClubSubPlateItem;
import com.sellelia.doitandroid.activitys.InvitationListActivity;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.netutils.AsyncHttpHandler;
import com.sellelia.netutils.NetUtils;
import com.sellelia.netutils.ReqParameters;
import com.sellelia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityView implements View.OnClickListener {
    
	private ExpandableListView clubExpandableListView;
	
	private View mViews = null;
	private Context context;
	
	private ClubExpandableListAdapter mExpandableListAdapter;
	
	private FlipperLayout.OnOpenListener mOnOpenListener = null;
	
	private Button changeButton;
	
	private TextView titleTextView;
	
	/**
	 * Parallel to childData: index i holds one map whose GROUP_TITLE entry is the main board's
	 * name.
	 */
	private List<Map<String, String>> groupData = new ArrayList<Map<String,String>>();
	/**
	 * For each group there is one single-entry map per sub-board, keyed by CHILD_TITLE.
	 */
	private List<List<Map<String, ClubSubPlateItem >>> childData = new ArrayList<List<Map<String, ClubSubPlateItem >>>();
	
	/**
	 * Set lazily in getChildView; getGroupView makes its own inflater call instead.
	 */
	private LayoutInflater mInflater;
	
	private ProgressBar progressBar;
	
	private static final String GROUP_TITLE = "group_title";
	private static final String CHILD_TITLE = "child_text";
	
	
	private static final int REQ_SUCCESS = 1001;
	private static final int REQ_FAIL = REQ_SUCCESS +1;
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// Hidden for either outcome, since reqData shows it before each request.
			progressBar.setVisibility(View.GONE);
		
			switch(msg.what){

			case REQ_SUCCESS :
				
				// The shared lists are cleared and refilled in place, not replaced, because the
				// adapter reads these same list objects, on this thread.
				ReqCommunityAsyncHandler answer = (ReqCommunityAsyncHandler) msg.obj;
				groupData.clear();
				childData.clear();
				
				groupData.addAll(answer.tempgroupData);
				childData.addAll(answer.tempchildData);
				
				answer.tempgroupData.clear();
				answer.tempgroupData =null;
				answer.tempchildData.clear();
				answer.tempchildData = null;
				
				// Both lists come up empty when resp was empty or the first board failed to parse,
				// and then only a busy-network toast is shown.
				if(groupData.size()>0&&childData.size()>0){
					
					mExpandableListAdapter.notifyDataSetChanged();
				}else{
					
					Toast.makeText(context, "网络正忙,请稍候再试", Toast.LENGTH_SHORT).show();
				}
				
				break;
				
			case REQ_FAIL:
				
				Utils.netFailShow(context);
				
				break;
			}
			
		}
		
	};
	
	
	
	public CommunityView(Context context) {
		
		this.context = context;
		mViews = LayoutInflater.from(context).inflate(R.layout.community_layout, null);
		findViewById();
		
	}
	
	private void findViewById() {
		
		changeButton = (Button) mViews.findViewById(R.id.changeButton);
		changeButton.setOnClickListener(this);
		
		titleTextView = (TextView) mViews.findViewById(R.id.topBarTitleTextView);
		titleTextView.setText("社区");
		
		clubExpandableListView = (ExpandableListView)mViews.findViewById(R.id.club_plate_listview);
		progressBar = (ProgressBar)mViews.findViewById(R.id.progress_ProgressBar);
		
		mExpandableListAdapter= new ClubExpandableListAdapter();
		clubExpandableListView.setAdapter(mExpandableListAdapter);
		clubExpandableListView.setOnChildClickListener(new ExpandableListViewEvent());
		
	}
	
	/**
	 * Each call reloads the whole board list; there is no paging here.
	 */
	public void init(){

		reqData();
	}
	
	
	private synchronized void reqData(){
		
		int netType = Utils.network_Identification(context);
		
		// A type of 0 is treated as offline: only a toast is shown, and the progress bar is never
		// made visible.
		if(netType == 0){
			
			Toast.makeText(context, "当前无网络", Toast.LENGTH_SHORT).show();
			
		}else{
			
			progressBar.setVisibility(View.VISIBLE);
			
			// The board list request carries no parameters.
			ReqParameters parameters = new ReqParameters();
			
			String baseURL = "http://mapi.newsportal.example/api/bbs.bkname.list.do";
			
			NetUtils.getInstance().netRequestMethod(baseURL, parameters, "GET", new ReqCommunityAsyncHandler());
		}
		
	}
	
	public void setOnOpenListener(FlipperLayout.OnOpenListener onOpenListener) {
		mOnOpenListener = onOpenListener;
	}
	
	public View getViews() {
		return mViews;
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.changeButton:
			
			if (mOnOpenListener != null) {
				mOnOpenListener.open();
			}

			break;
		}
		
	}
	
	/**
	 * A new instance is made per request. Its temp lists are nulled after the handler copies them,
	 * so an instance can handle only one response.
	 */
	private class ReqCommunityAsyncHandler implements AsyncHttpHandler{
		
		private List<Map<String, String>> tempgroupData = new ArrayList<Map<String,String>>();
	    private List<List<Map<String, ClubSubPlateItem >>> tempchildData = new ArrayList<List<Map<String, ClubSubPlateItem >>>();

	    JSONArray mainJsonArray;
	    
		@Override
		public void onComplete(String resp) {
			
			// An empty resp skips parsing, which leaves both temp lists empty.
			if(!TextUtils.isEmpty(resp)){
				try{
					mainJsonArray = new JSONArray(resp);
					// Expects an array of main boards, each with a bname and an abkObj array of
					// sub-boards that carry bname, id and bkid; a missing key makes getString or
					// getJSONArray throw JSONException.
					for(int j=0;j<mainJsonArray.length();j++){
						
						JSONObject mainJsonObject = mainJsonArray.getJSONObject(j);
						
						String bkName = mainJsonObject.getString("bname");
						
						JSONArray subJsonArray = mainJsonObject.getJSONArray("abkObj");
					
						Map<String, String> groupMap = new HashMap<String, String>();
						groupMap.put(GROUP_TITLE, bkName);
						
						List<Map<String, ClubSubPlateItem>> childList = new ArrayList<Map<String, ClubSubPlateItem>>();
						
						for(int i=0;i<subJsonArray.length();i++){
							
							JSONObject subJsonObject = subJsonArray.getJSONObject(i);
							String bname = subJsonObject.getString("bname");
							String id = subJsonObject.getString("id");
							String bkid = subJsonObject.getString("bkid");
							ClubSubPlateItem clubSubPlateItem = new ClubSubPlateItem();
							clubSubPlateItem.setBkName(bname);
							clubSubPlateItem.setId(id);
							clubSubPlateItem.setBkid(bkid);
							
							Map<String, ClubSubPlateItem> childMap = new HashMap<String, ClubSubPlateItem>();
							childMap.put(CHILD_TITLE, clubSubPlateItem);
							childList.add(childMap);
							
						}
						
						// The group goes in with its children, so a board whose sub-board fails
						// to parse leaves both lists the same length.
						tempgroupData.add(groupMap);
						tempchildData.add(childList);
						
					}
				}catch(JSONException e){
					
					// Parsing stops at the first bad entry but keeps the boards already added: if
					// the third of five boards is malformed, two groups are shown.
					e.printStackTrace();
				}
			}
			
			
			// Sent even when resp was empty, so the handler decides by list sizes alone; it takes
			// the parsed lists from this handler.
			Message message = handler.obtainMessage();
			message.what = REQ_SUCCESS;
			message.obj = this;
			handler.sendMessage(message);
			
		}

		@Override
		public void onFail(String resp) {
			
			Message message = handler.obtainMessage();
			message.what = REQ_FAIL;
			handler.sendMessage(message);
		}

		@Override
		public void onError() {
			
			Message message = handler.obtainMessage();
			message.what = REQ_FAIL;
			handler.sendMessage(message);
		}
		
	}
	
	
	 private class ClubExpandableListAdapter extends BaseExpandableListAdapter{

	    	public ClubExpandableListAdapter(){
	    		
	    	}
	    	
	    	@Override
	 		public ClubSubPlateItem getChild(int groupPosition, int childPosition) {
	    		// Unwraps the single map entry stored for this sub-board.
	    		return childData.get(groupPosition).get(childPosition).get(CHILD_TITLE);
	    		
	 		}

	 		@Override
	 		public long getChildId(int groupPosition, int childPosition) {
	 			return childPosition;
	 		}

	 		@Override
	 		public View getChildView(int groupPosition, int childPosition,
	 				boolean isLastChild, View convertView, ViewGroup parent) {
	 			
	 			View view = convertView;  
	 			
	 			// Reuses convertView when one is given; the title view is still looked up on every
	 			// call.
	 			if (view == null) {   
	 				mInflater = LayoutInflater.from(context);   
	 				view = mInflater.inflate(R.layout.club_child_view, null);  
	 			}  
	 			
	 			TextView title_TextView = (TextView) view.findViewById(R.id.club_sub_plate_title);
	 			ClubSubPlateItem subPlateItem = getChild(groupPosition, childPosition);
	 			title_TextView.setText(subPlateItem.getBkName());
	 			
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
	 			return groupPosition;
	 		}

	 		@Override
	 		public View getGroupView(int groupPosition, boolean isExpanded,
	 				View convertView, ViewGroup parent) {
	 			
	 			View view = convertView;  
	    		 
	 			if (view == null) { 
	    			 
	 				view = LayoutInflater.from(context).inflate(R.layout.club_group_view, null);  
	    		 }  

	 			
	 			TextView title_TextView = (TextView) view.findViewById(R.id.club_main_plate_title);
	 			String mainplate = getGroup(groupPosition);
	 			title_TextView.setText(mainplate);
	 			
	 			ImageView isOpen_ImageVeiw = (ImageView)view.findViewById(R.id.group_isOpen);
	    		 
	    		// The arrow image follows the group's expanded state: row_sel when open, row_unsel
	    		// when closed.
	    		if(isExpanded){
	    			 
	 				isOpen_ImageVeiw.setImageResource(R.drawable.row_sel);
	 				 
	 			}else{
	 				 
	 				isOpen_ImageVeiw.setImageResource(R.drawable.row_unsel);
	 			}
	 			
	 			return view;
	 		}

	 		@Override
	 		public boolean hasStableIds() {
	 			return true;
	 		}

	 		@Override
	 		public boolean isChildSelectable(int groupPosition, int childPosition) {
	 			return true;
	 		}
	    }

	    private class ExpandableListViewEvent implements ExpandableListView.OnChildClickListener{

	 		@Override
	 		public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
	 			
	 			// groupPosition and childPosition index childData directly, matching the layout
	 			// the adapter reported.
	 			List<Map<String, ClubSubPlateItem>> subData = childData.get(groupPosition);
	 			
	 			Map<String, ClubSubPlateItem> map = subData.get(childPosition);
	 			
	 			ClubSubPlateItem clubSubPlateItem = map.get(CHILD_TITLE);
	 			
	 			Intent intent = new Intent();
	 			intent.putExtra("title", clubSubPlateItem.getBkName());
	 			// bkid, not id, is what identifies the sub-board to InvitationListActivity.
	 			intent.putExtra("bkid",clubSubPlateItem.getBkid() );
				intent.setClass(context, InvitationListActivity.class);
	 			context.startActivity(intent);
	 			
	 			// Returning false reports the click to the ExpandableListView as not handled.
	 			return false;
	 		}
	    	
	    }

}
