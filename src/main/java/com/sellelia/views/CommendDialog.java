/*
 * Shows a dialog listing one article's comments and lets a logged-in user post a new one. The
 * network callbacks in CommendHandler and SendCommendHandler never touch views; they only post
 * messages to mHandler, which runs on the thread that built the dialog and is the one place
 * mainList grows and the adapter is fed. pageIndex is shared by the pull listeners, the request
 * builder and both sides of the callback, so a reply reads whatever page number is current when it
 * arrives. onCreate must bind the views before the first refresh.
 */
package com.sellelia.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sellelia.adapter.CommendListAdapter;
import com.sellelia.bean.CommendItemBean;
import com.sellelia.bean.GlobalValues;
import com.sellelia.bean.NewsDetailBean;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.netutils.AsyncHttpHandler;
import com.sellelia.netutils.NetUtils;
import com.sellelia.netutils.ReqParameters;
import com.sellelia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the comments of one article and posts new ones. A refresh reloads from page 1, and "more"
 * requests the next page of pageSize items.
 */
public class CommendDialog extends Dialog implements View.OnClickListener,ScrollOverListView.OnPullDownListener{

	private static final int REQ_FAIL = -1;
	private static final int REQ_SUCCESS = 1;
	private static final int COMMEND_SUCCESS = 2;
	
	private ScrollOverListView dialogListView;
	private Button backButton;
	
	private EditText commentEditText;
	private Button sendButton;
	
	/**
	 * Supplies siteid to both the list request and the post request, so it must be non-null by the
	 * time onCreate runs.
	 */
	private NewsDetailBean newsDetailBean = null;
	
	private CommendListAdapter listAdapter;
	
	private Context context;
	
	private int pageSize = 10;
	private int pageIndex = 1;
	private String newsID = "";
	
	/**
	 * Every loaded page and every locally added comment accumulate here, and the whole list is
	 * handed to the adapter after each change.
	 */
	private List<CommendItemBean>mainList = new ArrayList<CommendItemBean>();
	
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			
			// Runs for every message, success or failure, so the pull-to-refresh or load-more
			// state ends whenever a reply comes back.
			dialogListView.resetListView();
			
			switch(msg.what){
			
			case REQ_SUCCESS :
				
				mainList.addAll((List<CommendItemBean>) msg.obj);
				if(listAdapter!=null){
					
					listAdapter.addCommendList(mainList);
				}
				
				break;
				
			case COMMEND_SUCCESS:
				
				CommendItemBean  itemBean = new CommendItemBean();
				// The edit box still holds the sent text here, because it is cleared only at the
				// end of this case; the new comment appears without a reload from the server.
				itemBean.content = commentEditText.getText().toString();
				itemBean.guestname = GlobalValues.getInstance().username;
				itemBean.pubtime = "刚刚";
				
				mainList.add(itemBean);
				listAdapter.addCommendList(mainList);
				commentEditText.setText("");
				
				break;
				
			default:

				// A page that failed to load is asked for again by the next pull-up.
				if(msg.what==REQ_FAIL&&pageIndex>1){
					
					// For example, if onMore raised pageIndex from 2 to 3 and that load failed, it
					// drops back to 2; page 1 is never lowered.
					pageIndex--;
				}
				
				// -1 comes from SendCommendHandler, whose messages leave what at 0 and so never
				// move pageIndex; -2 means an empty first page; any other value, including the 0
				// of a list request that failed outright, takes the last toast.
				if(msg.arg1==-1){
					
					Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();
					
				}else if(msg.arg1 == -2){
					
					Toast.makeText(context, "暂无评论", Toast.LENGTH_SHORT).show();
					
				}else{
					
					Toast.makeText(context, "暂无更多评论", Toast.LENGTH_SHORT).show();
				}
				
				
				break;
			}
			
			
		}
		
	};
	
	public CommendDialog(Context context,NewsDetailBean newsDetailBean,String newsID) {
		super(context,R.style.custom_dialog_style);
		
		this.newsDetailBean = newsDetailBean;
		this.newsID = newsID;
		this.context = context;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.custom_dialog_layout);
		
		// Views and the adapter must exist before onRefresh, because its reply is handled by code
		// that uses both.
		findViewById();
		
		onRefresh();
	}
	
	/**
	 * Overloads Dialog.findViewById(int) rather than overriding it; the calls inside resolve to
	 * the framework lookup by id.
	 */
	private void findViewById(){
		
		dialogListView = (ScrollOverListView)findViewById(R.id.dialog_ListView);
		
		backButton = (Button)findViewById(R.id.back_Button);
		backButton.setOnClickListener(this);
	    
		commentEditText = (EditText)findViewById(R.id.send_Commend_EditText);
		commentEditText.setVisibility(View.VISIBLE);
		
		sendButton = (Button)findViewById(R.id.send_Commend_Button);
		sendButton.setOnClickListener(this);
		
		listAdapter = new CommendListAdapter(context);
		
		dialogListView.setAdapter(listAdapter);
		
		dialogListView.setOnPullDownListener(this);
		
	}


	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
		case R.id.back_Button:
			
			this.dismiss();
			
			break;
			
		case R.id.send_Commend_Button:
			
			sendCommendMethod();
			
			break;
			
		}
	}
	
	private synchronized void sendCommendMethod(){
		
		String commendContent = commentEditText.getText().toString();
		
		if(TextUtils.isEmpty(commendContent)){
			
			Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			
		}else{
			
			if(TextUtils.isEmpty(GlobalValues.getInstance().username)){
				
				Toast.makeText(context, "您暂未登录", Toast.LENGTH_SHORT).show();
				
			}else{
				
				ReqParameters parameters = new ReqParameters();
				
				parameters.add("username", GlobalValues.getInstance().username);
				
				parameters.add("siteid", newsDetailBean.siteid);
				
				parameters.add("articleid", newsID);
				
				parameters.add("content", commendContent);
				
				parameters.add("phoneip", Utils.getLocalIpAddress());
				
				String baseURL = "http://mapi.newsportal.example/api/article.post.comment.do";
				
				// The comment text travels as a query parameter of a GET request, and the reply
				// goes to SendCommendHandler.
				NetUtils.getInstance().netRequestMethod(baseURL, parameters, "GET", new SendCommendHandler());
			}
		}
		
		
	}


	private synchronized void reqCommentData(){
		
		// On a refresh the old comments are dropped before sending, so the page that arrives
		// starts a fresh list.
		if(1==pageIndex){
			
			mainList.clear();
		}
		
		ReqParameters parameters = new ReqParameters();
		
		parameters.add("actionType", "comment");
		
		parameters.add("page", String.valueOf(pageIndex));
		
		parameters.add("requestNum", String.valueOf(pageSize));
		
		parameters.add("siteId", newsDetailBean.siteid);
		
		parameters.add("articleId", newsID);
		
		String baseURL = "http://mapi.newsportal.example/api/article.show.list.do";
		
		NetUtils.getInstance().netRequestMethod(baseURL, parameters, "GET", new CommendHandler());
	}
	
	
	@Override
	public void onRefresh() {
		
		pageIndex = 1;
		reqCommentData();
		
	}

	@Override
	public void onMore() {
		
		// pageIndex is advanced before the request, and the handler moves it back if the load
		// fails.
		pageIndex++;
		reqCommentData();
		
	}
	
	private class CommendHandler implements AsyncHttpHandler{

		@Override
		public void onComplete(String resp) {
			
			// Only null counts as no comments; an empty but non-null list still takes the success
			// path.
			List<CommendItemBean>tempList = NetUtils.getInstance().commentResolve(resp);
			
			if(tempList == null){
				
				Message message = mHandler.obtainMessage();
				message.what = REQ_FAIL;
				
				// Picks -2 for an empty first page and -3 for the end of later pages.
				if(1==pageIndex){
					
					message.arg1 = -2;
					
				}else{
					
					message.arg1 = -3;
				}
				
				mHandler.sendMessage(message);
				
			}else{
				
				// The page joins mainList in handleMessage, on the thread that draws the list.
				Message message = mHandler.obtainMessage();
				message.what = REQ_SUCCESS;
				message.obj = tempList;
				mHandler.sendMessage(message);
			}
			
			
		}

		@Override
		public void onFail(String resp) {
			
			// Sends REQ_FAIL with arg1 0, which lowers pageIndex and shows the last of the three
			// toasts.
			mHandler.sendEmptyMessage(REQ_FAIL);
		}

		@Override
		public void onError() {
			
			mHandler.sendEmptyMessage(REQ_FAIL);
		}
		
	}

	
	private class SendCommendHandler implements AsyncHttpHandler{

		/**
		 * Any completed reply counts as a posted comment; resp is not read.
		 */
		@Override
		public void onComplete(String resp) {
			
			Message message = mHandler.obtainMessage();
			message.what = COMMEND_SUCCESS;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFail(String resp) {
			
			Message message = mHandler.obtainMessage();
			message.arg1 = REQ_FAIL;
			mHandler.sendMessage(message);
			
		}

		@Override
		public void onError() {
			
			Message message = mHandler.obtainMessage();
			message.arg1 = REQ_FAIL;
			mHandler.sendMessage(message);
		}
		
	}

	
}
