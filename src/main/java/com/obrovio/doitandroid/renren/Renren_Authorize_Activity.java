/*
 * Shows a full-screen WebView that opens the Renren OAuth authorize page, built from the client
 * id, redirect URI, response type "token" and a space-separated scope list. Each navigation passes
 * through shouldOverrideUrlLoading, which asks checkUrl to classify the URL as 0 (ok), 1 (bad) or
 * 2 (neutral). When the browser reaches the redirect URI and checkUrl gives 0, storeAccessInfo
 * parses the access_token from that URL, saves it with a timestamp in shared preferences and shows
 * a toast. The activity then waits half a second and finishes.
 */
package com.obrovio.doitandroid.renren;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sellelia.doitandroid.activitys.BaseActivity;
import com.priromex.common.Util;

/**
 * 人人网OAuth授权界面
 */
public class Renren_Authorize_Activity extends BaseActivity{
	private LinearLayout mainLayout;
	private final String AUTHORIZE_URL = "https://graph.renren.com/oauth/authorize";
	private final String REDIRECT_URI = "http://graph.renren.com/oauth/login_success.html";
	private final String CLIENT_ID = "YOUR_CLIENT_ID";
	private WebView mywebView = null;
	/**
	 * Used when getRenrenAuthorizeUrl gets null permissions, and joined with spaces into the scope
	 * parameter, giving "publish_feed create_album photo_upload read_user_album status_update".
	 */
	private final String[] DEFAULT_PERMISSIONS = { "publish_feed",
		    "create_album",
		    "photo_upload",
		    "read_user_album",
		    "status_update" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLayout = new LinearLayout(Renren_Authorize_Activity.this);
		this.setContentView(mainLayout);
		
		mywebView = new WebView(Renren_Authorize_Activity.this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mainLayout.addView(mywebView, layoutParams);
		mywebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only a success redirect (checkUrl 0) stores the token and closes; an error stores nothing.
				if (url.startsWith(REDIRECT_URI) && checkUrl(url) == 0) {
					storeAccessInfo(Uri.parse(url));
					try {
						// The 500 ms pause runs before finish; if the sleep is interrupted, the
						// catch still finishes the activity.
						Thread.sleep(500);
						Renren_Authorize_Activity.this.finish();
					} catch (InterruptedException e) {
						Renren_Authorize_Activity.this.finish();
						e.printStackTrace();
					}
				}
				// The default result is returned, so the WebView goes on to load the redirect URL
				// itself after the token is stored.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		// Passing null permissions selects DEFAULT_PERMISSIONS; this call also creates the
		// CookieSyncManager that storeAccessInfo later syncs.
		mywebView.loadUrl(getRenrenAuthorizeUrl(this, null, REDIRECT_URI, "token", CLIENT_ID));
	}
	
	/**
	 * 根据不同的协议类型处理接收到的Url
	 * @param webView 处理的WebView
	 * @param url 新的Url
	 * @return 返回处理结果
	 */
	private boolean ActionProcess(WebView webView, String url)
	{
		boolean result = true;

		// Only code 0 stores the token and stops loading, returning true; codes 1 and 2 both
		// return false.
		switch (this.checkUrl(url))
		{
			case 0:
				this.storeAccessInfo(Uri.parse(url));
				webView.stopLoading();
				break;
			default:
				result = false;
				break;
		}

		return result;
	}
	
	/**
	 * 保存授权返回的access_token
	 * @param uri 授权回调Uri
	 */
	private void storeAccessInfo(Uri uri)
	{
		Bundle values = Util.parseUrl(uri.toString());

		// CookieSyncManager.getInstance needs createInstance to have run first, which
		// getRenrenAuthorizeUrl does before the page loads.
		CookieSyncManager.getInstance().sync();
		
		String accessToken = values.getString("access_token");
		if(values != null)
		{
			// The token and its creation time in milliseconds go under fixed keys in
			// "renren_connect_config".
			sp = getSharedPreferences("renren_connect_config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("renren_connect_session_key", accessToken);
			editor.putLong("renren_connect_session_key_create_time", System.currentTimeMillis());
			editor.commit();
			Toast.makeText(this, "绑定成功", 1000).show();
		}
	}
	
	/**
	 * 验证Uri
	 * @param url 待验证的Url
	 * @return 返回验证结果
	 */
	private int checkUrl(String url){
	    /*
	     * 0=URL_MODE_OK
	     * 1=URL_MODE_BAD
	     * 2=URL_MODE_NEUTRAL
	     */
	    int result = 1;

	    if( url.startsWith("http://graph.renren.com/login_deny/")){
	        result = 2;
	    }
	    else if (url.startsWith("close:")) 
	    {
	    	result = 0;
	    }
	    else if (url.startsWith("http://graph.renren.com/oauth/login_success.html")) 
	    {
	        Bundle values = Util.parseUrl(url);
	        String error = values.getString("error");
	        if (error == null) //授权返回成功，access_toke 通过此方式返回
	        {
	            result = 0;
	        }
	        else
	        {
	            result = 2;
	        }
	    }
	    else if (url.startsWith("weibo4andriod")) 
	    {
	        result = 0;
	    }
	    return result;
	}
	
	/**
     * 得到授权登录页面
     * @param activity 上下文
     * @param permissions 申请的权限，为空时使用默认权限
     * @return 返回授权页面的Url
     */
     public String getRenrenAuthorizeUrl(Activity activity, String[] permissions, String Redirect_URI, String type_token, String Client_ID){
    	 
         CookieSyncManager.createInstance(activity);

         Bundle params = new Bundle();
         params.putString("client_id", Client_ID);
         params.putString("redirect_uri", Redirect_URI);
         params.putString("response_type", type_token);
         params.putString("display", "touch");
         // A null array falls back to the defaults, but an empty array adds no scope parameter at
         // all.
         if (null == permissions) {
             permissions = DEFAULT_PERMISSIONS;
         }
         if (null != permissions && permissions.length > 0) {
             params.putString("scope", TextUtils.join(" ", permissions));
         }

         // The result is AUTHORIZE_URL, a "?", then client_id, redirect_uri, response_type,
         // display=touch and scope, encoded by Util.encodeUrl.
         return AUTHORIZE_URL + "?" + Util.encodeUrl(params);
     }
}
