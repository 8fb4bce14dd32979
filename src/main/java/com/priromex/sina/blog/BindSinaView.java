/*
 * Hosts the OAuth web view inside a progress container and runs a two-step token exchange as named
 * managed tasks. onShow starts a task that fetches a request token and loads the authorize URL
 * into the web view. bind later starts a task that trades that request token and the given pincode
 * for an access token. On success it saves the token to ConfigData and marks GlobalBlogData as
 * bound. The requestToken and pincode fields are shared between the view and both listeners, so
 * bind relies on onShow's task having set requestToken first.
 */
package com.priromex.sina.blog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.priromex.common.ConfigData;
import com.priromex.common.arch.ManagedTask;
import com.priromex.common.arch.TaskListener;
import com.priromex.common.arch.TaskManager;
import com.priromex.common.arch.XYLayout;

public class BindSinaView extends LinearLayout {
	/**
	 * Keeps tasks by name ("getRequestToken", "bindsina"), so onShow and bind can check whether
	 * their earlier task is still running.
	 */
	private TaskManager opm=new TaskManager();
	private Activity activity;
	private XYLayout pgcontainer;
	private SinaOAuthView webview;
    /**
     * Set by bind before its task starts; BindProcessor reads it during the access-token exchange.
     */
    private String pincode;
    /**
     * Replaced on each GetRequestTokenProcessor run, then read both for the authorize URL and by
     * BindProcessor.
     */
    private RequestToken requestToken;
	
	
	public BindSinaView(Activity activity) {
		super(activity);
		this.activity=activity;
		setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.argb(255, 220, 220, 220));
		this.setOrientation(LinearLayout.VERTICAL);
		buildView();
	}
	
	private void buildView()
	{
		pgcontainer=new XYLayout(this.activity);
		// Weight 1 with wrap-content height lets the container take the remaining vertical space
		// of this layout.
		LinearLayout.LayoutParams containerParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		addView(pgcontainer,containerParams);
		
		webview=new SinaOAuthView(this.activity,this);
		XYLayout.LayoutParams lp=new XYLayout.LayoutParams(XYLayout.LayoutParams.FILL_PARENT,XYLayout.LayoutParams.FILL_PARENT,0,0);
		this.pgcontainer.addView(webview,lp);
	}
	
	public void setBindForwardView(View viewBindForward)
	{
	}
	
	/**
	 * Fetches a request token. getresult becomes true only when the request completed and the
	 * token was not flagged as an error.
	 */
	private class GetRequestTokenProcessor implements TaskListener
	{
		private WeiboRequest weiborequest;
		private boolean cmdcompleted;
		private boolean isCanceled=false;
		private boolean getresult=false;

		public void doInBackground() {
			if(this.isCanceled==false)
			{
				// Assigns the outer field, so a later bind uses the token from the latest run.
				requestToken=new RequestToken();
				weiborequest=new WeiboRequest();
             	cmdcompleted=weiborequest.getOAuthRequestToken(requestToken);
     			if(cmdcompleted==true)
     			{
     				if(requestToken.isError()==false)
     				{
     					getresult=true;
     				}
     			}
			}
		}

		public void onCanceled() {
			// The flag stops doInBackground if it has not started yet and sends onPostExecute down
			// the failure path. The request, if one was created, is canceled as well.
			this.isCanceled=true;
			if(weiborequest!=null)
			{
				weiborequest.cancel();
			}
		}

		public void onFinally() {
			
		}

		/**
		 * On success it makes the web view focusable and clickable for the authorize page. A
		 * cancel or a failure shows the same toast and finishes the activity.
		 */
		public void onPostExecute() {
			if(this.isCanceled==false)
			{
	 			if(getresult==true)
				{
	 	 			webview.setFocusableInTouchMode(true);
	 	 			webview.setFocusable(true);
	 	 			webview.setClickable(true);
	 	 			webview.loadUrl(weiborequest.getOAuthAuthorizeURL(requestToken));
		 			webview.requestFocusFromTouch();
				}
				else
				{
		 			Toast.makeText(activity, "绑定新浪微博失败，获取Request Token失败", Toast.LENGTH_LONG).show();
		 			activity.finish();
				}
			}
			else
			{
				Toast.makeText(activity, "绑定新浪微博失败，获取Request Token失败", Toast.LENGTH_LONG).show();
	 			activity.finish();
			}
		}

		public void onPreExecute() {
			
		}
	}
	
	/**
	 * Stores the pincode, then starts a bind task only when no "bindsina" task exists or the last
	 * one was canceled or finished. Repeated calls while one is running are therefore ignored.
	 */
	public void bind(String pincode) {
		this.pincode=pincode;
		ManagedTask oldtask=this.opm.getTask("bindsina");
		if(oldtask==null || oldtask.isCancelled()==true || oldtask.isFinished()==true)
		{
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			ManagedTask task=new ManagedTask(activity,this.opm);
			task.setProgressContainer(this.pgcontainer);
			task.setTaskListener(new BindProcessor());
			this.opm.addOperationTask("bindsina", task);
		}
	}

	/**
	 * Exchanges the request token and pincode for an access token. bindresult is true only when
	 * the request completed without an error flag.
	 */
	private class BindProcessor implements TaskListener
	{
		private AccessToken accessToken;
		private WeiboRequest weiborequest;
		private boolean cmdcompleted;
		private boolean isCanceled;
		private boolean bindresult=false;
		
		public void doInBackground() {
			if(this.isCanceled==false)
			{
				accessToken=new AccessToken();
		    	weiborequest=new WeiboRequest();
		    	cmdcompleted=weiborequest.getOAuthAccessToken(requestToken,pincode,accessToken);
				if(cmdcompleted==true)
				{
					if(accessToken.isError()==false)
					{
						// Saved under the keys that the GlobalBlogData constructor reads, so a new
						// instance restores the binding from them.
						ConfigData.getInstance().setConfig("accesstoken_token", accessToken.getToken());
						ConfigData.getInstance().setConfig("accesstoken_tokensecret", accessToken.getTokenSecret());
						// Updates the flag on the existing singleton, whose constructor read the
						// config only once.
						GlobalBlogData.getInstance().setHasBindBlog(true);
						bindresult=true;
					}
				}
			}
		}

		public void onCanceled() {
			this.isCanceled=true;
			if(this.weiborequest!=null)
			{
				this.weiborequest.cancel();
			}
		}

		public void onFinally() {
		}

		public void onPostExecute() {
			// Unlike the token task, a canceled bind shows no toast and leaves the activity open.
			if(this.isCanceled==false)
			{
				if(bindresult==true)
				{
					Toast.makeText(activity, "绑定新浪微博成功", Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(activity, "绑定新浪微博失败", Toast.LENGTH_LONG).show();
				}
				activity.finish();
			}
		}

		public void onPreExecute() {
		}
	}
	
	/**
	 * Leaves the screen. Without a completed binding, WeiboRequest's request-token state is
	 * cleared before the activity finishes.
	 */
	public void returnPreView()
	{
		if(GlobalBlogData.getInstance().hasBindBlog()==false)
		{
			WeiboRequest.clearRequestToken();
		}
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		activity.finish();
	}
	
	public void onShow()
	{
		// Same guard as bind: a running "getRequestToken" task is left alone, so showing the view
		// again does not start a second fetch.
		ManagedTask oldtask=this.opm.getTask("getRequestToken");
		if(oldtask==null || oldtask.isCancelled()==true || oldtask.isFinished()==true)
		{
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			ManagedTask task=new ManagedTask(activity,opm);
			task.setProgressContainer(pgcontainer);
			task.setTaskListener(new GetRequestTokenProcessor());
			opm.addOperationTask("getRequestToken", task);
		}
	}
	
}
