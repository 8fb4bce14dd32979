package com.priromex.sina.blog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import com.priromex.common.Util;
import com.priromex.common.arch.FrameContainer;
import com.priromex.common.arch.TaskListener;

/**
 * Task that checks the stored account through account/verify_credentials and loads the user's
 * avatar. Afterwards it shows a toast or switches to nextView.
 */
public class GetSinaUserProcessor implements TaskListener{
	private boolean cmdcompleted;
	private WeiboRequest request;
	private boolean isCanceled;
	private Activity activity;
	private View nextView;

	public GetSinaUserProcessor(Activity activity,View nextView)
	{
		this.activity=activity;
		this.nextView=nextView;
	}
	public void doInBackground() {
		if(isCanceled==false)
		{
			WeiboCommand weiboCommand=new WeiboCommand();
			weiboCommand.setAction("account/verify_credentials");
			UserInfo user=new UserInfo();
			request=new WeiboRequest();
			// The user object is local, so the parsed result and its avatar are not kept after
			// this method returns.
			// cmdcompleted stays true only when the account check itself succeeded.
			cmdcompleted=request.sendCommand(weiboCommand, user) && user.isError()==false;
			if(cmdcompleted==true)
			{
				if(user.isError()==false)
				{
					String photourl=user.getProfile_image_url();
					if(photourl!=null && photourl.trim().length()>0)
					{
						Drawable headimg=Util.getDrawableFromUrl(photourl);
						user.setDw_profile_image(headimg);
					}
				}
			}
		}
	}

	public void onCanceled() {
		isCanceled=true;
		if(request!=null)
		{
			request.cancel();
		}
	}

	public void onFinally() {
		
	}

	public void onPostExecute() {
		// A canceled or failed check shows the second toast.
		if(isCanceled==false && cmdcompleted==true)
		{
			if(nextView==null)
			{
				Toast.makeText(activity,"验证新浪微博帐号成功", Toast.LENGTH_LONG).show();
			}
			else
			{
				// When nextView is given, the activity must implement FrameContainer, or this cast
				// throws ClassCastException.
				FrameContainer frameContainer=(FrameContainer)activity;
				frameContainer.getMainFrame().showViewFromUI(nextView);
			}
		}
		else
		{
			Toast.makeText(activity,"验证新浪微博帐号失败", Toast.LENGTH_LONG).show();
		}
	}

	public void onPreExecute() {
	}

}
